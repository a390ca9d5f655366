// Stand-in for the app's server (get_videos.php) and for YouTube's thumbnail host, both out of reach here.
// Answers from videos.json beside it, one video a line; the app reaches it through http.proxyHost/http.proxyPort.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MusicianAppsServer {
    private static final Pattern MUSICIAN_NAME = Pattern.compile("(?:^|&)musician_name=([^&]*)");

    public static HttpServer start(int port) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/videos.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/AppFiles/MusicianApps/get_videos.php", exchange -> {
            Matcher form = MUSICIAN_NAME.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String musician = form.find() ? URLDecoder.decode(form.group(1), StandardCharsets.UTF_8) : null;
            StringJoiner videos = new StringJoiner(",\n", "[", "]");
            for (String line : lines) {
                if (line.contains("\"musican_name\": \"" + musician + "\"")) {
                    videos.add(line.replaceAll(",$", ""));
                }
            }
            reply(exchange, "application/json", videos.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/vi/", exchange -> {
            // Every path gets a plain 120×90 block coloured from the path's hash, not the video's
            // real thumbnail that YouTube's host serves.
            BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(exchange.getRequestURI().getPath().hashCode()));
            g.fillRect(0, 0, 120, 90);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            reply(exchange, "image/jpeg", jpeg.toByteArray());
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
