// Stand-in for the Facebook Audience Network ad SDK, which is not served: no network, no ads.
package com.facebook.ads;

public interface Ad {
}
