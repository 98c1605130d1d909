/* Stand-in for the Meta Audience Network SDK's RewardedInterstitialAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd implements Ad {
    private final AdLoad<RewardedInterstitialAdListener> load;

    public RewardedInterstitialAd(Context context, String placementId) {
        load = new AdLoad<>(this, context, placementId, "rewarded_interstitial");
    }

    public AdLoad<RewardedInterstitialAdListener> buildLoadAdConfig() {
        return load;
    }

    public void loadAd(AdLoad<RewardedInterstitialAdListener> config) {
        config.start(null);
    }

    public boolean isAdLoaded() {
        return load.loaded;
    }

    /** The user watches the ad to its end, then closes it. */
    public boolean show() {
        return load.show(() -> {
            load.listener.onRewardedInterstitialCompleted();
            load.listener.onRewardedInterstitialClosed();
        });
    }

    @Override
    public void destroy() {
        load.destroyed = true;
        load.loaded = false;
    }
}
