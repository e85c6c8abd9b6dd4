/*
 * Loads and shows one full-screen interstitial ad for an activity. The constructor starts the
 * Mobile Ads SDK. load fills the private ad field through the load callback, and show displays
 * that ad. Both load and show do nothing when Logger.isLoggingState returns true.
 */
package me.altedor.kt.tools

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import androidx.appcompat.app.AppCompatActivity

import me.altedor.tools.Logger

const val testAdsWindowUnitId = "ca-app-pub-3940256099942544/1033173712"

class AdsWindow(
   val context: AppCompatActivity,
   val unitId: String,

   ) {

   private var ad : InterstitialAd? = null

   fun getAd() = AdWrapper()

   init {

      MobileAds.initialize(context){
      }

   }

   /**
    * Reads the outer ad field on each call, so a wrapper taken earlier still reflects later loads
    * and shows.
    */
   inner class AdWrapper() {
      fun isLoaded(): Boolean =
         ad != null

      fun ad(): InterstitialAd? =
         ad
   }

   fun load(){
    if(Logger.isLoggingState().not()){
       val adReq = AdRequest.Builder().build()

       InterstitialAd.load(context,
          if (developmentEnabled) testAdsWindowUnitId else unitId,
          adReq,
          object : InterstitialAdLoadCallback() {
             // A failed load clears the field, so isLoaded reports false.
             override fun onAdFailedToLoad(adError: LoadAdError) {
                ad = null
             }

             override fun onAdLoaded(interstitialAd: InterstitialAd) {
                ad = interstitialAd
             }
          }
       )
    }
   }

   fun show(){
      if(Logger.isLoggingState().not()){
         ad?.show(context)
         // A shown ad is used up; isLoaded reports false until the next load.
         ad = null
      }
   }

}
