/*
 * Stand-in for the AdBuddiz ad SDK's callback interface (see AdBuddiz in this folder).
 */
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
    void didCacheAd();

    void didShowAd();

    void didFailToShowAd(AdBuddizError error);

    void didClick();

    void didHideAd();
}
