/* Stand-in for the Meta Audience Network SDK's RewardedInterstitialAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd extends StandInAd<RewardedInterstitialAdListener> {
    public RewardedInterstitialAd(Context context, String placementId) {
        super(context, placementId, "rewarded_interstitial");
    }

    /** The user watches the ad to its end, then closes it. */
    public boolean show() {
        return load.show(() -> {
            load.listener.onRewardedInterstitialCompleted();
            load.listener.onRewardedInterstitialClosed();
        });
    }
}
