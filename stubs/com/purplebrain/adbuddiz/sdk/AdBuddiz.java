/*
 * Stand-in for the AdBuddiz ad SDK, which no registry serves. It holds only the members that
 * ListArcticleFragment calls and never has an ad ready, so the AdMob fall-back runs.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {
    private AdBuddiz() {
    }

    public static void setPublisherKey(String publisherKey) {
    }

    public static void setDelegate(AdBuddizDelegate adBuddizDelegate) {
    }

    public static void cacheAds(Activity activity) {
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return false;
    }

    public static void showAd(Activity activity) {
    }
}
