/*
 * Binds each Videos into a row that shows its title, its duration and a thumbnail whose URL is
 * built from the video id and loaded by the shared image loader. Tapping a row opens the watch URL
 * with ACTION_VIEW, and tapping the share view sends that URL as plain text through a chooser.
 * Every share requests an interstitial ad, and so does every second row tap. Row taps are counted
 * by an integer kept in default shared preferences, so the count carries across launches. Each
 * showAd call creates a new interstitial, which shows itself once it has loaded.
 */
package com.ixvino.daddyandre;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideosHolder> {
    Context context;
    ArrayList<Videos> list;
    /**
     * Overwritten by each showAd call; the load listener shows whichever ad this field holds.
     */
    private InterstitialAd interstitialAd;
    InternetConnection connection;

    public VideosAdapter(Context context, ArrayList<Videos> list) {
        this.context = context;
        // The list reference is kept, so row count and positions follow this list.
        this.list = list;
        // Called here so the image loader is initialized before the first bind.
        connection = InternetConnection.getInstance(context);
    }

    @NonNull
    @Override
    public VideosHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent gives the row its layout params, and false leaves attaching the row to
        // the RecyclerView.
        return new VideosHolder(LayoutInflater.from(context).inflate(R.layout.row_videos, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final VideosHolder holder, final int position) {
        Videos video = list.get(position);
        holder.video_title.setText(video.video_title);
        holder.duration.setText(video.duration);
        // trim drops whitespace around the stored id; an id stored as " x1 " still yields a path
        // ending in /vi/x1/0.jpg.
        String image_url = "http://img.youtube.com/vi/" + video.video_id.trim() + "/0.jpg";
        // Loads asynchronously into the row's image view, using the disk-cache options built in
        // InternetConnection.
        connection.getImageLoader().displayImage(image_url, holder.video_image, connection.getOptions());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Creates a new interstitial for each call and starts loading it; it is shown only from
     * onAdLoaded, and a failed load shows nothing.
     */
    private void showAd() {
        // Instantiate the interstitial ad and load the ad.
        interstitialAd = new InterstitialAd(context, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        // Asynchronous; the outcome arrives through the listener set above.
        interstitialAd.loadAd();
    }

    /**
     * Registered as the click listener for both the whole row and its share view, and onClick
     * tells the two apart by view id.
     */
    class VideosHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView video_image;
        TextView video_title;
        TextView duration;
        View share;

        public VideosHolder(@NonNull View itemView) {
            super(itemView);
            video_image = itemView.findViewById(R.id.video_image);
            video_title = itemView.findViewById(R.id.video_title);
            duration = itemView.findViewById(R.id.duration);
            share = itemView.findViewById(R.id.share);
            itemView.setOnClickListener(this);
            share.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            String youtubeURL = "https://www.youtube.com/watch?v=";
            // Uses the holder's current adapter position at click time, not the position it was
            // bound at.
            String video_url = youtubeURL + list.get(getAdapterPosition()).video_id;
            switch (v.getId()) {
                case R.id.share:
                    Toast.makeText(context, "Sharing Video ...", Toast.LENGTH_SHORT).show();
                    // For shares only, the text becomes the URL, a newline, then "Got from" and
                    // the app name.
                    video_url += "\nGot from " + context.getString(R.string.app_name);
                    Intent text_sharing_intent = new Intent(Intent.ACTION_SEND);
                    text_sharing_intent.setType("text/plain");
                    text_sharing_intent.putExtra(Intent.EXTRA_TEXT, video_url);
                    // The chooser makes the user pick a target app on every share, even if one was
                    // picked before.
                    context.startActivity(Intent.createChooser(text_sharing_intent, "Share with a friend via ..."));
                    showAd();
                    break;

                default:
                    Intent watch_video_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_url));
                    context.startActivity(watch_video_intent);
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    int counter = preferences.getInt("counter", 0);
                    // The stored count alternates between 0 and 1. A tap reading 0 saves 1 and
                    // shows no ad; the next tap reads 1, shows an ad and saves 0.
                    if (counter == 1) {
                        // Show Ads
                        showAd();
                        counter = 0;
                    } else {
                        counter++;
                    }
                    // apply writes asynchronously; the value is read back on the next tap.
                    preferences.edit().putInt("counter", counter).apply();
                    break;
            }
        }
    }
}
