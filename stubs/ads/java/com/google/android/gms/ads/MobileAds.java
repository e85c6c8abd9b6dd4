/*
 * Stand-in for Google Mobile Ads' entry point: initialize does no work and reports completion
 * at once. The stand-in never has an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener { void onInitializationComplete(); }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
