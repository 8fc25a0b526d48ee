/*
 * Shows the about screen: it sets the layout, titles the toolbar "About", fills the version label
 * from the app version and adds a banner view. The banner loader is created in onCreate and asked
 * to load ads in onResume, which runs after it.
 */
package com.altedor.totalizer

import android.os.Bundle
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.altedor.kt.tools.BannerAdsLoader
import com.altedor.kt.tools.ChildScrollableActivity
import com.altedor.kt.tools.ToolbarHelper
import com.altedor.kt.tools.Tools

class SettingsActivity : ChildScrollableActivity() {

    private lateinit var toolbar: ToolbarHelper

    lateinit var banner: BannerAdsLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.about_window)

        toolbar = ToolbarHelper(this)

        toolbar.setTitle("About")

        val version = findViewById<TextView>(R.id.version)

        version.text = "Version " + Tools.appVersion(applicationContext)

        setExtraView(R.layout.banner)

        banner = BannerAdsLoader(this)


    }

    override fun onResume() {
        super.onResume()

        // Runs each time the activity returns to the foreground, so ads are requested again on
        // every resume.
        banner.loadAds(findViewById<AdView>(R.id.adView))

    }

}
