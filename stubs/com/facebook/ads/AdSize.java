// Stand-in for the Facebook Audience Network ad SDK, which is not served: no network, no ads.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
