/*
 * Shows the computed results for one saved totalizer record, chosen by an index passed in the
 * launching intent. onCreate loads the record from TotalizerModel, runs TotalizerCalculator on its
 * initial and final readings, and adds one coloured, expandable row per product to the
 * show_totalizer container. SimpleMethodView handles records where hasSameProductionHours() is
 * true. OperationMethodView handles the rest and also shows each product's own hours in the
 * expanded detail. For three crude-hour values, WindowTools adds estimate and delete tools that
 * act on the same index. The banner loader is created in onCreate and used in onResume, so
 * onCreate must finish first.
 */
package com.altedor.totalizer

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdView
import com.altedor.kt.tools.BannerAdsLoader
import com.altedor.kt.tools.ChildScrollableActivity
import com.altedor.kt.tools.ToolbarHelper

import java.util.Locale

class ShowTotalizerCalculation : ChildScrollableActivity() {
    private lateinit var toolbar : ToolbarHelper
    private lateinit var banner : BannerAdsLoader
    /**
     * Opened in onCreate and used by the delete tool to remove the record shown here.
     */
    lateinit var model : TotalizerModel
    /**
     * Record position shared by the display, the delete tool and the estimate intent; it stays 0
     * until the extra is read.
     */
    var index : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_totalizer)

        toolbar = ToolbarHelper(this).also {
            it.setTitle("Results")
        }

        model = TotalizerModel(this)

        val intent:Intent = getIntent() ?: return
        // A missing extra falls back to 0, so the record at position 0 is shown.
        index = intent.getIntExtra(
            TOTALIZER_INDEX_EXTRA,0)
        val it = model.get(index)

        // toolbar tools are only added for 11, 13 and 24 crude hours
        when(it.hours.crude){
            MORNING_SHIFT_WORK_HOURS -> {
                // Built only for its init side effect, which installs the estimate and delete tools.
                WindowTools()
            }
            // Same toolbar tools as the morning branch; only the matching value differs.
            EVENING_SHIFT_WORK_HOURS -> {
                WindowTools()
            }
            // The Double is compared for exact equality, so a value such as 23.99 matches no
            // branch and no tools are added.
            24.0 -> {
                WindowTools()
            }
        }

        // Only one of the two views is built; each fills the same show_totalizer container.
        if(it.hours.hasSameProductionHours()){
            SimpleMethodView(it)
        }
        else{
            OperationMethodView(it)
        }

        // onResume calls loadAds on this loader with the AdView found after setExtraView, so both
        // steps must happen here before the first resume.
        banner = BannerAdsLoader(this)
        setExtraView(R.layout.banner)
    }

    /**
     * Inner class, so its listeners read the activity's current toolbar, model and index when they
     * fire.
     */
    inner class WindowTools(){
        init {
            addEstimateTool()
            addDeleteTool()
        }
        fun addDeleteTool(){
            // Confirming deletes the record at index and closes the screen, since there is nothing
            // left to show.
            toolbar.setToolsView(R.layout.show_toolbar_tools).findViewById<View>(R.id.delete_tool).setOnClickListener {
                showAskDialog(
                    "Delete Result",
                    "Are your sure you want to delete these results?"
                ){
                    model.delete(index)
                    finish()
                }
            }
        }
        fun addEstimateTool(){
            toolbar.setToolsView(R.layout.show_toolbar_tools2).findViewById<View>(R.id.estimate)
                .setOnClickListener {
                    // Passes the same index, so EstimateActivity works on the record displayed
                    // here.
                    val intent = Intent(applicationContext, EstimateActivity::class.java)
                    intent.putExtra(TOTALIZER_INDEX_EXTRA,index)
                    startActivity(intent)
                }
        }

        /**
         * Uses a custom layout with its own OK and cancel views instead of builder buttons, so
         * each click handler must dismiss the dialog itself.
         */
        fun showAskDialog(title : String,message:String,onOk : ()->Unit){
            // Inflated with no parent because the dialog supplies the window; root layout params
            // in the XML are not applied.
            val v = LayoutInflater.from(this@ShowTotalizerCalculation).inflate(R.layout.show_delete_results, null)
            v.findViewById<TextView>(R.id.dialog_title).text = title
            v.findViewById<TextView>(R.id.dialog_message).text = message

            val builder = AlertDialog.Builder(this@ShowTotalizerCalculation).apply {
                setView(v)
            }

            val alertDialog = builder.create()

            v.findViewById<View>(R.id.ok).setOnClickListener {
                // Dismissed before onOk runs because the delete callback finishes the activity.
                alertDialog.dismiss()
                onOk()
            }
            v.findViewById<View>(R.id.cancel).setOnClickListener {
                alertDialog.dismiss()
            }

            alertDialog.show()

        }
    }

    /**
     * Builds the result rows for records whose products all share the crude hours; the expanded
     * detail holds only the initial and final readings.
     */
    inner class SimpleMethodView(data: TotalizerModel.TotalizerModelData){
        init {
            // The crude hours go to the constructor and the full hours object to calculate(),
            // together with the final readings.
            val totalizer = TotalizerCalculator(data.initialdata,data.hours.crude).calculate(data.finaldata,data.hours)

            val showTotalizer = this@ShowTotalizerCalculation.findViewById<ViewGroup>(R.id.show_totalizer)

            showTotalizer.findViewById<TextView>(R.id.hours_text).apply {
                // Locale.ENGLISH keeps "." as the decimal mark on every device, so 11.5 is shown
                // as "11.50 hours".
                text = String.format(Locale.ENGLISH,"%.2f", totalizer.hours.crude) + " hours"
            }


            // add all products
            addView(showTotalizer,"Crude",R.color.red2, totalizer.crude, Pair(data.initialdata.crude,data.finaldata.crude))
            // Rows appear in call order, so the crude row added above stays first and light
            // naphtha last.
            addView(showTotalizer,"RCR",R.color.yellow2, totalizer.rcr, Pair(data.initialdata.rcr,data.finaldata.rcr))
            addView(showTotalizer,"Kerosene",R.color.magenta2, totalizer.kerosen, Pair(data.initialdata.kerosen,data.finaldata.kerosen))
            addView(showTotalizer,"Gas Oil",R.color.green3, totalizer.gasoil, Pair(data.initialdata.gasoil,data.finaldata.gasoil))
            addView(showTotalizer,"Heavy Naphtha",R.color.green2, totalizer.heavy, Pair(data.initialdata.heavy,data.finaldata.heavy))
            addView(showTotalizer,"Light Naphtha",R.color.magenta, totalizer.light, Pair(data.initialdata.light,data.finaldata.light))
        }

        fun addView(container: ViewGroup, productName : String,color : Int, data : TotalizerCalculator.TotalizerItem, input:Pair<Double,Double>){
            // Inflated against the container so its layout params resolve, but it is attached only
            // by the addView at the end.
            val v = LayoutInflater.from(applicationContext).inflate(R.layout.show_totalizer_product,container,false) as ViewGroup
            val name = v.findViewById<TextView>(R.id.product_name)
            val average = v.findViewById<TextView>(R.id.average_text)
            val ratio = v.findViewById<TextView>(R.id.ration_text)
            val total = v.findViewById<TextView>(R.id.total_text)
            val more = v.findViewById<ViewGroup>(R.id.more)

            v.setBackgroundColor(ContextCompat.getColor(applicationContext,color))

            name.text = productName
            // The expanded state is not stored; a non-empty more group means expanded, so a click
            // removes the detail or inflates it again.
            name.setOnClickListener { nameView->
                if(more.childCount > 0){
                    more.removeAllViews()
                    name.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(applicationContext,R.drawable.baseline_keyboard_arrow_down_white_24),null)
                }
                else {
                    name.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(applicationContext,R.drawable.baseline_keyboard_arrow_up_white_24),null)

                    // Inflated against the row for layout params but added to more, whose child
                    // count drives the toggle.
                    val m = LayoutInflater.from(applicationContext).inflate(R.layout.show_totalizer_product2, v, false)
                    // Plain Double.toString is used, so 1234.5 appears as "1234.5" without the
                    // fixed decimals used for the totals.
                    m.findViewById<TextView>(R.id.initial_value_text).text = input.first.toString()
                    m.findViewById<TextView>(R.id.final_value_text).text = input.second.toString()
                    more.addView(m)
                    nameView.forceLayout()
                }
            }

            // Three decimals in English format; an average of 2 is shown as "2.000".
            average.text = String.format(Locale.ENGLISH,"%.3f",data.avarage)
            ratio.text = String.format(Locale.ENGLISH,"%.3f",data.ratio)
            total.text = String.format(Locale.ENGLISH,"%.3f",data.total)
            container.addView(v)
        }

    }

    /**
     * Builds the result rows for records whose products have different hours; each row also
     * receives that product's own hours for its detail panel.
     */
    inner class OperationMethodView(data: TotalizerModel.TotalizerModelData) {
        init {
            val totalizer = TotalizerCalculator(data.initialdata, data.hours.crude).calculate(
                data.finaldata,
                data.hours
            )

            val showTotalizer = this@ShowTotalizerCalculation.findViewById<ViewGroup>(R.id.show_totalizer)

            showTotalizer.findViewById<TextView>(R.id.hours_text).also {
                it.text = String.format(Locale.ENGLISH,"%.2f", totalizer.hours.crude) + " hours"
            }

            // add all products
            addView(showTotalizer,"Crude",R.color.red2, totalizer.crude, Pair(data.initialdata.crude,data.finaldata.crude),data.hours.crude)
            // The header still shows crude hours; the per-product hours passed here appear only
            // when a row is expanded.
            addView(showTotalizer,"RCR",R.color.yellow2, totalizer.rcr, Pair(data.initialdata.rcr,data.finaldata.rcr),data.hours.rcr)
            addView(showTotalizer,"Kerosene",R.color.magenta2, totalizer.kerosen, Pair(data.initialdata.kerosen,data.finaldata.kerosen),data.hours.kerosen)
            addView(showTotalizer,"Gas Oil",R.color.green3, totalizer.gasoil, Pair(data.initialdata.gasoil,data.finaldata.gasoil),data.hours.gasoil)
            addView(showTotalizer,"Heavy Naphtha",R.color.green2, totalizer.heavy, Pair(data.initialdata.heavy,data.finaldata.heavy),data.hours.heavy)
            addView(showTotalizer,"Light Naphtha",R.color.magenta, totalizer.light, Pair(data.initialdata.light,data.finaldata.light),data.hours.light)


        }

        /**
         * hours is used only by the expanded detail and does not change the average, ratio or
         * total shown here.
         */
        fun addView(container: ViewGroup, productName : String,color : Int, data : TotalizerCalculator.TotalizerItem, input:Pair<Double,Double>, hours: Double){
            val v = LayoutInflater.from(applicationContext).inflate(R.layout.show_totalizer_product,container,false) as ViewGroup
            val name = v.findViewById<TextView>(R.id.product_name)
            val average = v.findViewById<TextView>(R.id.average_text)
            val ratio = v.findViewById<TextView>(R.id.ration_text)
            val total = v.findViewById<TextView>(R.id.total_text)
            val more = v.findViewById<ViewGroup>(R.id.more)

            v.setBackgroundColor(ContextCompat.getColor(applicationContext,color))

            name.text = productName
            name.setOnClickListener { nameView->
                if(more.childCount > 0){
                    more.removeAllViews()
                    name.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(applicationContext,R.drawable.baseline_keyboard_arrow_down_white_24),null)
                }
                else {
                    name.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(applicationContext,R.drawable.baseline_keyboard_arrow_up_white_24),null)

                    // This detail layout has an extra hours_text field that the simple detail
                    // layout lacks.
                    val m = LayoutInflater.from(applicationContext).inflate(R.layout.show_totalizer_product5, v, false)
                    m.findViewById<TextView>(R.id.initial_value_text).text = input.first.toString()
                    m.findViewById<TextView>(R.id.final_value_text).text = input.second.toString()
                    // Two decimals, so 7.25 hours reads "7.25" and 8 reads "8.00".
                    m.findViewById<TextView>(R.id.hours_text).text = String.format(Locale.ENGLISH,"%.2f",hours)
                    more.addView(m)
                    nameView.forceLayout()
                }
            }
            average.text = String.format(Locale.ENGLISH,"%.3f",data.avarage)
            ratio.text = String.format(Locale.ENGLISH,"%.3f",data.ratio)
            total.text = String.format(Locale.ENGLISH,"%.3f",data.total)
            container.addView(v)
        }

    }

    /**
     * Runs on every return to the foreground, for example after EstimateActivity closes, so
     * loadAds is called again each time.
     */
    override fun onResume() {
        super.onResume()
        banner.loadAds(findViewById<AdView>(R.id.adView))
    }

}
