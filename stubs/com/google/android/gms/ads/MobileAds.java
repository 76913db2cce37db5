/*
 * Stand-in for Google Mobile Ads (AdMob), which the registry doesn't serve: only the members this app calls.
 * Initializing does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
