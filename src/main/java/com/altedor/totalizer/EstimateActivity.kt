/*
 * Shows projected totalizer readings for one saved result across a work shift. onCreate reads the
 * result index from the intent, builds an EstimateCalculator for it, then builds a WheelView whose
 * time labels each map to an hour offset. Tapping a label asks the calculator for that offset and
 * hands the Estimate to a new HourView, which refills the product panel and slides it in. The
 * wheel's first label is clicked during setup, so the panel opens on offset zero. A background
 * loop reloads the banner every 15 seconds until onDestroy sets stopped.
 */
package com.altedor.totalizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.altedor.kt.tools.BannerAdsLoader
import com.altedor.kt.tools.ChildScrollableActivity
import com.altedor.kt.tools.ToolbarHelper
import com.altedor.tools.Async

import java.util.Locale

class EstimateActivity : ChildScrollableActivity() {

    private lateinit var toolbar: ToolbarHelper
    private lateinit var container: ViewGroup
    private lateinit var productsWrapper: ViewGroup
    private lateinit var banner: BannerAdsLoader
    private lateinit var estimator: EstimateCalculator
    /**
     * Position of the saved result in TotalizerModel, as read from TOTALIZER_INDEX_EXTRA.
     */
    private var index = 0

    /**
     * Set in onDestroy and read by the banner refresh loop on its background thread to end that
     * loop.
     */
    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar = ToolbarHelper(this)
        toolbar.setTitle("Estimation")
        setContentView(R.layout.estimate_view)
        container = findViewById(R.id.estimate_view)
        productsWrapper = findViewById(R.id.products_wrapper)
        setExtraView(R.layout.banner)
        if(intent != null) {
            try {
                // A missing extra yields -1, which is turned into an exception so the same catch
                // closes the screen as when EstimateCalculator fails to load the entry.
                index = intent.getIntExtra(TOTALIZER_INDEX_EXTRA, -1)
                if(index == -1)
                    throw IllegalStateException()
                estimator = EstimateCalculator(applicationContext, index)
            } catch (ex: Exception) {
                finish()
                return
            }
        } else {
            finish()
            return
        }
        // Built only after estimator is set, because WheelView's init reads estimator.data and
        // clicks its first item at once, which already creates an HourView.
        WheelView {
            HourView(it)
        }
        banner = BannerAdsLoader(this)

    }

    /**
     * Keeps the refresh loop to a single start, even though onResume runs on every return to the
     * screen.
     */
    private var started = false

    override fun onResume() {
        super.onResume()
        // The banner loads once on each resume, apart from the timed reloads.
        banner.loadAds(findViewById(R.id.adView))
        if(!started){
            // reload the banner every 15 seconds until the activity is destroyed
            Async.run {
                while (!stopped) {
                    try {
                        Thread.sleep((1000 * 15).toLong())
                        // The reload touches views, so it is posted to the main thread.
                        runOnUiThread {
                            banner.loadAds(findViewById(R.id.adView))
                        }
                    } catch (e: Exception) {
                        // Any exception, such as an interrupted sleep, ends the loop for good.
                        return@run
                    }
                }
            }
        }
        started = true
    }

    override fun onDestroy() {
        super.onDestroy()
        stopped = true
    }

    inner class WheelView(val onEstimate: (EstimateCalculator.Estimate) -> Unit) {
        /**
         * Declared before init, so the wheel is already found when init adds items to it.
         */
        val wheel: ViewGroup = findViewById(R.id.wheel)
        /**
         * The highlighted item; it is set to the first item before any click can read it.
         */
        lateinit var lastShownEstimateView: View

        /**
         * Inflates a wheel item labelled text and wires its click to show the estimate for hours,
         * which is an offset from the first label rather than a clock time.
         */
        private fun addView(text: String, hours: Int): View {
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.estimate_view_wheel_item, wheel, false)
            (view as TextView).apply {
                this.text = text
            }
            wheel.addView(view)
            view.setOnClickListener {
                // The old item is reset to magenta first, so when the clicked item is the same one
                // it still ends up dark magenta.
                lastShownEstimateView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.magenta))
                onEstimate(estimator.estimate(hours))
                view.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.darkmagenta))
                lastShownEstimateView = view
            }
            return view
        }

        init {

            // The crude run length picks the wheel: 24 hours gives a full day starting at 6 am,
            // and the two shift constants give shorter wheels. Any other length throws
            // IllegalStateException.
            when(estimator.data.hours.crude) {


                24.0 -> {
                    lastShownEstimateView = addView("6 am", 0).apply {
                        setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.darkmagenta))
                    }
                    addView("9 am", 3)
                    addView("12 pm", 6)
                    addView("3 pm", 9)
                    // Offsets count whole hours from 6 am, so 5 pm is 11.
                    addView("5 pm", 11)
                    addView("9 pm", 15)
                    addView("12 am", 18)
                    addView("3 am", 21)
                    addView("6 am", 24)
                    // Clicking the first item shows the estimate at offset 0 straight away.
                    lastShownEstimateView.performClick()
                }

                MORNING_SHIFT_WORK_HOURS -> {
                    lastShownEstimateView = addView("6 am", 0).apply {
                        setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.darkmagenta))
                    }
                    addView("9 am", 3)
                    addView("12 pm", 6)
                    addView("3 pm", 9)
                    addView("5 pm", 11)
                    lastShownEstimateView.performClick()
                }

                EVENING_SHIFT_WORK_HOURS -> {
                    lastShownEstimateView = addView("5 pm", 0).apply {
                        setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.darkmagenta))
                    }
                    // Here offsets count from 5 pm, so 9 pm is 4 and 6 am the next day is 13.
                    addView("9 pm", 4)
                    addView("12 am", 7)
                    addView("3 am", 10)
                    addView("6 am", 13)
                    lastShownEstimateView.performClick()

                }

                else -> throw IllegalStateException()
            }

        }
    }

    /**
     * Each new instance redraws the product panel for one Estimate and keeps no state after init.
     */
    inner class HourView(estimateData: EstimateCalculator.Estimate) {
        init {
            // Jumps the panel 1000 px to the left with no animation before refilling it, so the
            // slide-in below starts off screen.
            productsWrapper.animate().apply {
                duration = 0
                translationX(-1000f)
                start()
            }
            productsWrapper.removeAllViews()
            addView("Crude", estimateData.crude, ContextCompat.getColor(applicationContext, R.color.red))
            addView("RCR", estimateData.rcr,  ContextCompat.getColor(applicationContext, R.color.yellow2))
            addView("Kerosene", estimateData.kerosene,  ContextCompat.getColor(applicationContext, R.color.magenta2))
            addView("Gas Oil", estimateData.gasoil,  ContextCompat.getColor(applicationContext, R.color.green3))
            addView("Heavy Naphtha", estimateData.heavy,  ContextCompat.getColor(applicationContext, R.color.green2))
            addView("Light Naphtha", estimateData.light,  ContextCompat.getColor(applicationContext, R.color.magenta))
            // Slides the refilled panel back into place over 300 ms.
            productsWrapper.animate().apply {
                startDelay = 0
                duration = 300
                translationX(0f)
                start()
            }
        }

        private fun addView(text: String, value: Double, color: Int) {
            // container only supplies layout params, since attachToRoot is false; the row is
            // attached to productsWrapper below.
            LayoutInflater.from(applicationContext).inflate(R.layout.estimate_item, container, false).apply {
                findViewById<TextView>(R.id.title).text = text
                // The English locale keeps a dot as the decimal mark, and three decimals are
                // shown, so 1234.5 appears as 1234.500.
                findViewById<TextView>(R.id.value).text = String.format(Locale.ENGLISH, "%.3f", value)
                setBackgroundColor(color)
            }.apply {
                productsWrapper.addView(this)
            }
        }
    }
}
