/*
 * Part of the Meta Audience Network SDK stand-in (see AudienceNetworkAds): what the ads that are
 * not views share, their load config, load, loaded state and destroy.
 */
package com.facebook.ads;

import android.content.Context;

public abstract class StandInAd<L extends AdListener> implements Ad {
    final AdLoad<L> load;

    StandInAd(Context context, String placementId, String format) {
        load = new AdLoad<>(this, context, placementId, format);
    }

    public AdLoad<L> buildLoadAdConfig() {
        return load;
    }

    public void loadAd(AdLoad<L> config) {
        config.start(null);
    }

    public boolean isAdLoaded() {
        return load.loaded;
    }

    @Override
    public void destroy() {
        load.destroy();
    }
}
