/* Stand-in for the Meta Audience Network SDK's Ad (see AudienceNetworkAds). */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
