/* Stand-in for the Meta Audience Network SDK's InterstitialAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId, "interstitial");
    }

    /** The user sees the ad, then dismisses it. */
    public boolean show() {
        return load.show(() -> {
            load.listener.onInterstitialDisplayed(this);
            load.listener.onInterstitialDismissed(this);
        });
    }
}
