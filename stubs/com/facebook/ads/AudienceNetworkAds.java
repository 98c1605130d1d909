/*
 * Stand-in for the Meta Audience Network SDK (com.facebook.ads), which is not served here and whose
 * ad service is not rebuilt. Ads load from the placement table below: a load fails with "Network
 * Error" while the device has no connected network, and with a display-format error when the
 * placement is set up for another format; otherwise the ad is loaded.
 */
package com.facebook.ads;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public final class AudienceNetworkAds {
    /**
     * The format each placement is set up for, as the ad network's dashboard holds them, filled by
     * whoever sets the scene. A placement not in it takes the format that a load asks for.
     */
    public static final Map<String, String> PLACEMENT_FORMATS = new HashMap<>();
    private static boolean initialized;

    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
