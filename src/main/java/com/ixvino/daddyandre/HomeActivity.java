/*
 * Home screen that POSTs the musician name, parses the returned JSON array into Videos and lists
 * it through VideosAdapter. Each successful response is also kept in default shared preferences
 * under "response", and a failed request falls back to that copy, so the last list can still be
 * shown offline. onCreate builds the shared InternetConnection first, because the download uses
 * its request queue and preferences. It then starts the download and asks for storage permissions
 * without waiting on either, and adds a banner ad to the layout's container. The options menu
 * opens the about and privacy policy screens.
 */
package com.ixvino.daddyandre;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    /**
     * Request code passed with the storage permission request, identifying it among this
     * activity's permission results.
     */
    public static int PERMISSION_ALL = 212;
    public static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private AdView adView;
    private RecyclerView recycler_view_videos;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    InternetConnection connection;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Must run before downloadVideos, which reads the request queue and preferences from this
        // instance.
        connection = InternetConnection.getInstance(this);
        progressBar = findViewById(R.id.progressBar);
        recycler_view_videos = findViewById(R.id.recycler_view_videos);
        // A RecyclerView lays nothing out without a layout manager, so this is set before
        // displayVideos attaches an adapter.
        recycler_view_videos.setLayoutManager(new LinearLayoutManager(this));
        // Only queues the request; the response arrives later through Volley's callbacks on the
        // main thread, so the permission prompt below is not delayed by it.
        downloadVideos();
        checkAllPermissions();


        // Instantiate an AdView object.
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the banner's resources before the activity goes away.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the spinner and queues a form-encoded POST whose only parameter is musician_name. On
     * success it hides the spinner, shows the list and caches the raw text. On any error it hides
     * the spinner, shows a toast and redisplays the cached text if there is any.
     */
    private void downloadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        final String TAG = "CLASS: " + getClass().getName();
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                "http://musician-apps.example/AppFiles/MusicianApps/get_videos.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                progressBar.setVisibility(View.GONE);
                displayVideos(response);
                // Stored only after displayVideos returns, so a body that Gson cannot parse throws
                // first and the earlier cached copy is kept.
                connection.getPreferenceEditor().putString("response", response).apply();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same message is shown for every Volley error, server errors included.
                Toast.makeText(HomeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                String  response = connection.getPreferences().getString("response", "");
                // An empty string is the default for "never cached"; in that case the list is
                // simply left empty.
                if (!response.isEmpty()) {
                    displayVideos(response);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("musician_name", getString(R.string.musician_name));
                return params;
            }
        };
        connection.getRequestQueue().add(request);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type ArrayList<Videos>, which a plain
     * class literal would lose to erasure. Gson fills each Videos by matching JSON keys to field
     * names. For example, a one-element array holding video_id "x1" and duration "3:10" becomes a
     * one-item list. Each call builds a fresh adapter, replacing the previous one.
     */
    private void displayVideos(String response) {
        Type type = new TypeToken<ArrayList<Videos>>() {
        }.getType();
        ArrayList<Videos> videos = (new Gson()).fromJson(response, type);
        VideosAdapter adapter = new VideosAdapter(HomeActivity.this, videos);
        recycler_view_videos.setAdapter(adapter);
    }

    /**
     * Returns true when every permission in PERMISSIONS is already granted. Otherwise it opens the
     * system dialog and returns false at once, before the user answers.
     */
    public boolean checkAllPermissions() {
        if (!hasPermissions(HomeActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            return false;
        }
        return true;
    }

    /**
     * Reports true below API 23, where permissions are granted at install, and also when context
     * or permissions is null. Otherwise it stops with false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item opens AboutUsActivity.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, AboutUsActivity.class));
            return true;
        } else if (id == R.id.action_privacy_policy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;
        }

        // Items not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
