/*
 * Stand-in for the Meta Audience Network SDK's AdView (see AudienceNetworkAds): a banner view of the
 * size's height that shows a plain placeholder colour once its ad has loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {
    private final AdLoad<AdListener> load;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        load = new AdLoad<>(this, context, placementId, "banner");
        int height = Math.round(adSize.heightDp * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setMinimumHeight(height);
    }

    public AdLoad<AdListener> buildLoadAdConfig() {
        return load;
    }

    public void loadAd(AdLoad<AdListener> config) {
        config.start(() -> setBackgroundColor(Color.rgb(66, 103, 178)));
    }

    @Override
    public void destroy() {
        load.destroy();
    }
}
