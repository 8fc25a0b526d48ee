/*
 * Initializes the Mobile Ads SDK on construction and loads a default banner request into an
 * AdView, skipping it while Logger.isLoggingState() returns true.
 */
package com.altedor.kt.tools

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.altedor.tools.Logger

class BannerAdsLoader(
    context: Context
) {
    init {
        MobileAds.initialize(context) {}
    }

    fun loadAds(adview: AdView) {
        if (!Logger.isLoggingState()) {
            adview.loadAd(AdRequest.Builder().build())
        }
    }
}
