/*
 * Lazily built shared holder for a Volley request queue, an image loader set up with disk caching,
 * and the default shared preferences with one editor. Every caller goes through getInstance, and
 * only the context from the first call is used to build these. Later calls get the same object and
 * ignore their context. HomeActivity uses the queue and preferences to fetch and cache the video
 * list, and VideosAdapter uses the image loader and options for thumbnails.
 */
package com.ixvino.daddyandre;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class InternetConnection {

    /**
     * Null until the first getInstance call, then kept for the life of the process.
     */
    private static InternetConnection connection;
    private RequestQueue requestQueue;
    private DisplayImageOptions options;
    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferenceEditor;

    private InternetConnection() {
    }

    public static InternetConnection getInstance(Context context) {
        if (connection == null) {
            connection = new InternetConnection();
            // Created once, so every request shares one queue and its worker threads.
            connection.requestQueue = Volley.newRequestQueue(context);
            connection.options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
            connection.config = new ImageLoaderConfiguration.Builder(context).build();
            connection.imageLoader = ImageLoader.getInstance();
            // The image loader has to be initialized before displayImage is called, which is why
            // VideosAdapter obtains this instance in its constructor.
            connection.imageLoader.init(connection.config);
            connection.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A single editor is shared by all callers; each write is committed with its own apply
            // call.
            connection.preferenceEditor = connection.preferences.edit();
        }
        return connection;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getPreferenceEditor() {
        return preferenceEditor;
    }
}
