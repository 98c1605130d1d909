/* Stand-in for the Meta Audience Network SDK's NativeBannerAd (see AudienceNetworkAds). */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    private final AdLoad<NativeAdListener> load;

    public NativeBannerAd(Context context, String placementId) {
        load = new AdLoad<>(this, context, placementId, "native_banner");
    }

    public AdLoad<NativeAdListener> buildLoadAdConfig() {
        return load;
    }

    public void loadAd(AdLoad<NativeAdListener> config) {
        config.start(null);
    }

    @Override
    public void destroy() {
        load.destroyed = true;
        load.loaded = false;
    }
}
