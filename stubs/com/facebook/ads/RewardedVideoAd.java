/* Stand-in for the Meta Audience Network SDK's RewardedVideoAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends StandInAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId, "rewarded_video");
    }

    /** The user watches the video to its end, then closes it. */
    public boolean show() {
        return load.show(() -> {
            load.listener.onRewardedVideoCompleted();
            load.listener.onRewardedVideoClosed();
        });
    }
}
