/* Stand-in for the Meta Audience Network SDK's RewardedVideoAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final AdLoad<RewardedVideoAdListener> load;

    public RewardedVideoAd(Context context, String placementId) {
        load = new AdLoad<>(this, context, placementId, "rewarded_video");
    }

    public AdLoad<RewardedVideoAdListener> buildLoadAdConfig() {
        return load;
    }

    public void loadAd(AdLoad<RewardedVideoAdListener> config) {
        config.start(null);
    }

    public boolean isAdLoaded() {
        return load.loaded;
    }

    /** The user watches the video to its end, then closes it. */
    public boolean show() {
        return load.show(() -> {
            load.listener.onRewardedVideoCompleted();
            load.listener.onRewardedVideoClosed();
        });
    }

    @Override
    public void destroy() {
        load.destroyed = true;
        load.loaded = false;
    }
}
