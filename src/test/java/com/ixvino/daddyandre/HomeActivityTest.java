/*
 * Robolectric tests that run HomeActivity against a local HTTP server, started fresh before each
 * test and stopped after it, which the app reaches through the JVM's HTTP proxy properties. Each
 * test launches its own activity and waits on the main looper through Launcher's helpers. Together
 * they check the video list, the fallback to the saved response when offline, the tap and share
 * intents, and the permission request. They also check the banner and the menu screens, and count
 * interstitial ads from the stub's log lines.
 */
package com.ixvino.daddyandre;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.MusicianAppsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The link that the first row's tap must carry as Intent data, and that its share must carry
     * as text.
     */
    private static final String WATCH = "https://www.youtube.com/watch?v=dA1morning0";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and proxyTo points http.proxyHost and
        // http.proxyPort at it so the app's HTTP requests land on this server.
        server = MusicianAppsServer.start(0);
        Launcher.proxyTo(server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static HomeActivity launch() {
        // setup() takes the activity through create, start and resume, but network replies still
        // arrive later on the main looper.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static View firstRow(HomeActivity activity) throws InterruptedException {
        // Called only for its wait: it runs the main looper until the list has at least one row.
        Launcher.shownVideos(activity);
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_videos)).getChildAt(0);
    }

    private static int interstitialsShown() {
        // The InterstitialAd stub writes one log line under this tag for each show(), so the entry
        // count is the number of ads shown.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void showsOnlyTheMusiciansVideosInTheServersOrder() throws Exception {
        HomeActivity activity = launch();
        // Each entry is the title, two spaces, then the duration, as Launcher joins them; the
        // order must match the server's order.
        assertEquals(Arrays.asList("Morning Light  3:41", "Kampala Nights  4:12", "Home Again  5:03"),
                Launcher.shownVideos(activity));
        RecyclerView list = activity.findViewById(R.id.recycler_view_videos);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.video_image);
            // Thumbnails load asynchronously from the server's /vi/ handler, so each row is waited
            // on before its drawable is checked.
            Launcher.runUntil(() -> thumbnail.getDrawable() != null);
            assertTrue(thumbnail.getDrawable() != null);
        }
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The raw response is kept under "response" in InternetConnection's preferences, and the
        // offline test depends on it.
        assertTrue(activity.connection.getPreferences().getString("response", "").contains("Home Again"));
    }

    @Test
    public void offlineShowsTheLastSavedListOrNothing() throws Exception {
        // The first launch is online, so it stores the response; its row count is the expected
        // offline count.
        int saved = Launcher.shownVideos(launch()).size();
        server.stop(0);
        // With the server stopped, the second launch must rebuild the same rows from the saved
        // response and show the toast.
        assertEquals(saved, Launcher.shownVideos(launch()).size());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // commit() writes at once, so the next launch finds no saved response to fall back on.
        InternetConnection.getInstance(RuntimeEnvironment.getApplication()).getPreferenceEditor().remove("response").commit();
        HomeActivity activity = launch();
        // Waits on the progress bar rather than on rows, because in this case no rows ever appear.
        Launcher.runUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view_videos)).getAdapter());
        // A total of 2 means one toast for each offline launch and none for the first, online
        // launch.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void tappingAVideoOpensItOnYouTubeAndEverySecondTapShowsAnAd() throws Exception {
        HomeActivity activity = launch();
        View row = firstRow(activity);
        // The click handler keeps its tap count in the default shared preferences, read here under
        // "counter".
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        row.performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(Uri.parse(WATCH), watch.getData());
        // The first tap raises the counter from 0 to 1 and shows no ad.
        assertEquals(1, preferences.getInt("counter", 0));
        assertEquals(0, interstitialsShown());
        row.performClick();
        // The second tap resets the counter to 0 and shows one interstitial, so an ad follows
        // every second tap.
        assertEquals(0, preferences.getInt("counter", 0));
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void sharingAVideoSendsItsLinkAndShowsAnAd() throws Exception {
        HomeActivity activity = launch();
        firstRow(activity).findViewById(R.id.share).performClick();
        assertEquals("Sharing Video ...", ShadowToast.getTextOfLatestToast());
        // The share is a SEND intent wrapped in a chooser, and the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WATCH + "\nGot from Daddy Andre", send.getStringExtra(Intent.EXTRA_TEXT));
        // Unlike tapping, sharing shows an interstitial on its first use.
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void asksForStoragePermissionsOnlyWhenMissing() {
        ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(212, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Once both permissions are granted on the application, the next launch's check passes, so
        // no request is recorded and the result is null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void showsTheBannerAd() {
        ViewGroup banner = launch().findViewById(R.id.banner_container);
        // The activity must add the AdView as the first child of the banner container.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void menuOpensAboutUsAndPrivacyPolicy() {
        HomeActivity activity = launch();
        Menu menu = new RoboMenu(activity);
        // RoboMenu gives the activity a menu to fill without an action bar, so findItem can find
        // its items.
        activity.onCreateOptionsMenu(menu);
        assertOpens(activity, menu, R.id.action_settings, AboutUsActivity.class, R.string.about_us_text);
        assertOpens(activity, menu, R.id.action_privacy_policy, PrivacyPolicyActivity.class, R.string.privacy_policy_text);
    }

    /**
     * Checks that the item is handled (true), that the started intent names the expected class,
     * and that the screen built from that intent shows the given string.
     */
    private static void assertOpens(HomeActivity home, Menu menu, int item, Class<? extends Activity> screen, int text) {
        assertTrue(home.onOptionsItemSelected(menu.findItem(item)));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // android.R.id.content holds the layout passed to setContentView, so child 0 is that
        // layout's root, which must be a TextView.
        ViewGroup content = Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.content);
        assertEquals(home.getString(text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
