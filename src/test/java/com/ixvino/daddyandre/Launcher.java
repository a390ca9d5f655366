// The start command: Robolectric stands in for Android, the host. Starts the server stand-in, points the app
// at it, launches HomeActivity and prints the videos it shows.
package com.ixvino.daddyandre;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MusicianAppsServer;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        HttpServer server = MusicianAppsServer.start(0);
        proxyTo(server.getAddress().getPort());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Prints one line per row, in the same form the tests compare against.
        shownVideos(activity).forEach(System.out::println);
        server.stop(0);
    }

    /**
     * Only plain-http requests follow these properties. An https URL would bypass the local
     * server.
     */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    // Volley and the image loader answer on the main looper: run it until done, for ten seconds at most.
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms. The sleep lets network threads progress, and idleFor runs
        // what they posted. On timeout it returns quietly, and the caller's checks fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    // Each row's title and duration, once the list is shown.
    static List<String> shownVideos(HomeActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view_videos);
        // An empty list waits the full ten seconds and then gives an empty list.
        runUntil(() -> list.getChildCount() > 0);
        List<String> videos = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The two-space separator must match the strings expected in HomeActivityTest.
            videos.add(((TextView) row.findViewById(R.id.video_title)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.duration)).getText());
        }
        return videos;
    }
}
