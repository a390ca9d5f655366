// Stand-in for the Facebook Audience Network ad SDK, which is not served: no network, no ads.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        int height = (int) (adSize.height * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void loadAd() {
        Log.i("AdView", "banner ad shown");
    }

    /**
     * This does nothing here, whereas the SDK's destroy releases the ad's resources.
     */
    public void destroy() {
    }
}
