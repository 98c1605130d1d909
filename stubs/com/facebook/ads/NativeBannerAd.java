/* Stand-in for the Meta Audience Network SDK's NativeBannerAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends StandInAd<NativeAdListener> {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId, "native_banner");
    }
}
