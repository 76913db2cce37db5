/*
 * Stand-in for Google Mobile Ads (AdMob), which the registry doesn't serve: only the members this app calls.
 * The media of a native ad; no ad loads here, so none exists.
 */
package com.google.android.gms.ads;

public interface MediaContent {
}
