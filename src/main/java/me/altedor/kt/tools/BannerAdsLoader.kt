/*
 * Initializes the Mobile Ads SDK on construction and loads a banner into an AdView unless
 * developmentEnabled is set or Logger reports logging state.
 */
package me.altedor.kt.tools

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import me.altedor.tools.Logger

var developmentEnabled = false

class BannerAdsLoader(context: Context) {

    init {
        MobileAds.initialize(context) {

        }
    }

    fun loadAds(adview: AdView) {
        if (developmentEnabled) return
        if (!Logger.isLoggingState())
            adview.loadAd(AdRequest.Builder().build())
    }
}
