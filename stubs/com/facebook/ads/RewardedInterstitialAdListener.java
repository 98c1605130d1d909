/* Stand-in for the Meta Audience Network SDK's RewardedInterstitialAdListener (see AudienceNetworkAds). */
package com.facebook.ads;

public interface RewardedInterstitialAdListener extends AdListener {
    void onRewardedInterstitialCompleted();

    void onRewardedInterstitialClosed();
}
