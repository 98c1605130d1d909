/*
 * Stand-in for the Meta Audience Network SDK's NativeBannerAdView (see AudienceNetworkAds): render
 * gives a plain placeholder view of the template's height for a loaded native banner.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class NativeBannerAdView {
    private NativeBannerAdView() {}

    public enum Type {
        HEIGHT_100(100);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        View view = new View(context);
        int height = Math.round(type.heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setMinimumHeight(height);
        view.setBackgroundColor(Color.rgb(24, 119, 242));
        return view;
    }
}
