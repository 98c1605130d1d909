/*
 * Part of the Meta Audience Network SDK stand-in (see AudienceNetworkAds): the load config an ad is
 * loaded with, and the load itself, which answers later on the main looper as the network would.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AdLoad<L extends AdListener> {
    private final Ad ad;
    private final Context context;
    private final String placementId;
    private final String format;
    L listener;
    boolean loaded;
    boolean destroyed;

    AdLoad(Ad ad, Context context, String placementId, String format) {
        this.ad = ad;
        this.context = context;
        this.placementId = placementId;
        this.format = format;
    }

    public AdLoad<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public AdLoad<L> build() {
        return this;
    }

    void start(Runnable onLoaded) {
        post(() -> {
            ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            String setUpAs = AudienceNetworkAds.PLACEMENT_FORMATS.getOrDefault(placementId, format);
            if (network == null || !network.isConnected()) {
                listener.onError(ad, new AdError("Network Error"));
            } else if (!setUpAs.equals(format)) {
                listener.onError(ad, new AdError("Placement " + placementId + " is of the "
                    + setUpAs + " display format, not " + format));
            } else {
                loaded = true;
                if (onLoaded != null) onLoaded.run();
                listener.onAdLoaded(ad);
            }
        });
    }

    /** Shows a loaded ad: false unless loaded; then onShown runs later, as the user sees and closes it. */
    boolean show(Runnable onShown) {
        if (!loaded) return false;
        loaded = false;
        post(() -> {
            listener.onLoggingImpression(ad);
            onShown.run();
        });
        return true;
    }

    /** Stops all further callbacks. */
    void destroy() {
        destroyed = true;
        loaded = false;
    }

    /** Runs on the main looper unless the ad is destroyed by then. */
    private void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) step.run();
        });
    }
}
