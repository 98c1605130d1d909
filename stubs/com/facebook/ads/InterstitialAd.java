/* Stand-in for the Meta Audience Network SDK's InterstitialAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final AdLoad<InterstitialAdListener> load;

    public InterstitialAd(Context context, String placementId) {
        load = new AdLoad<>(this, context, placementId, "interstitial");
    }

    public AdLoad<InterstitialAdListener> buildLoadAdConfig() {
        return load;
    }

    public void loadAd(AdLoad<InterstitialAdListener> config) {
        config.start(null);
    }

    public boolean isAdLoaded() {
        return load.loaded;
    }

    /** The user sees the ad, then dismisses it. */
    public boolean show() {
        return load.show(() -> {
            load.listener.onInterstitialDisplayed(this);
            load.listener.onInterstitialDismissed(this);
        });
    }

    @Override
    public void destroy() {
        load.destroyed = true;
        load.loaded = false;
    }
}
