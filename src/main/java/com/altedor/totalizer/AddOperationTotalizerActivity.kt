/*
 * Lets the user build a totalizer record: crude readings and production hours arrive as intent
 * extras, then each of five products is added once through a dialog and can be edited afterwards.
 * Every change to a product goes through Product.recalculate, which writes the readings into the
 * shared initialData, finalData and productionHours objects and reruns the calculation into cal.
 * Each row then redraws by reading its own item back out of cal. Dialog input is checked by
 * ProductRange against the crude final reading and the crude total. Once the last product is added
 * the record is saved through the model, and every later recalculation overwrites that saved
 * entry.
 */
package com.altedor.totalizer

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.altedor.kt.tools.BannerAdsLoader
import com.altedor.kt.tools.DialogHelper3
import com.altedor.kt.tools.ToolbarHelper
import com.altedor.tools.Async
import com.altedor.totalizer.TotalizerCalculator.ProductionHours
import com.altedor.totalizer.TotalizerCalculator.Totalizer
import com.altedor.totalizer.TotalizerCalculator.TotalizerData
import com.altedor.totalizer.TotalizerCalculator.TotalizerItem

import java.util.Calendar
import java.util.Locale

class AddOperationTotalizerActivity : AppCompatActivity() {


    /**
     * Readings shared by every product; each Product callback writes its own fields here, and the
     * same objects are passed to the calculator and to the model.
     */
    val initialData = TotalizerData()
    val finalData = TotalizerData()
    /**
     * Crude production hours from the intent; also the base hours given to TotalizerCalculator on
     * every calculation.
     */
    private var hours: Double = 0.0
    /**
     * Result of the latest doCalculate. It is first assigned when addCrudeView runs recalculate,
     * and every row and dialog reads it through that, so nothing may touch it earlier.
     */
    private lateinit var cal: Totalizer
    /**
     * Per-product hours, created in onCreate from the crude hours before any Product callback
     * writes into it.
     */
    private lateinit var productionHours: ProductionHours
    private lateinit var container: ViewGroup
    private lateinit var data: TotalizerModel.TotalizerModelData
    /**
     * Position returned by model.put; updateSavedData writes back to this same entry.
     */
    private var index = 0
    /**
     * Stays false until all five products are added, so no storage writes happen before the first
     * save.
     */
    private var saved = false
    private lateinit var banner: BannerAdsLoader
    /**
     * Set after the first onResume so only one background reload loop is ever started.
     */
    private var started = false
    /**
     * Set in onDestroy; the reload loop checks it after each sleep and exits.
     */
    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_totalizer_operation)
        container = findViewById(R.id.add_totalizer)
        ToolbarHelper(this).apply {
            setTitle("New Operation Method")
        }
        model = TotalizerModel(this)
        if (intent != null) {
            try {
                // Double.MIN_VALUE is the default for a missing extra, so a missing value, or a
                // passed value exactly equal to it, takes the throw branch and closes the
                // activity.
                hours = intent.getDoubleExtra(TOTALIZER_PRODUCTION_HOURS, Double.MIN_VALUE)
                initialData.crude = intent.getDoubleExtra(INITIAL_CRUDE_KEY, Double.MIN_VALUE)
                finalData.crude = intent.getDoubleExtra(FINAL_CRUDE_KEY, Double.MIN_VALUE)
                if (hours != Double.MIN_VALUE && initialData.crude != Double.MIN_VALUE && finalData.crude != Double.MIN_VALUE) {
                    // Order matters: productionHours must exist before addCrudeView, whose
                    // callback writes its crude field, and cal must be set before the add dialog
                    // reads cal.crude.total.
                    productionHours = ProductionHours(hours)
                    updateHours()
                    addCrudeView()
                    FabClass()
                } else
                    throw IllegalStateException()
            } catch (e: Exception) {
                // Any failure while reading extras or building the first row ends the activity
                // instead of showing a partial screen.
                finish()
            }
        } else
            finish()
        // Created even when finish was called above, because onResume uses banner unconditionally.
        banner = BannerAdsLoader(this)
    }

    override fun onResume() {
        super.onResume()
        // Loads once immediately on every resume; the loop below only adds the periodic reloads.
        banner.loadAds(findViewById(R.id.adView))
        if (!started)
            // reload the banner every 10 seconds until the activity is destroyed
            Async.run(object : Runnable {
                override fun run() {
                    try {
                        // Each pass sleeps 10000 ms (10 s) off the main thread and then posts the
                        // reload to the UI thread, because views may only be touched there.
                        while (!stopped) {
                            Thread.sleep(10000)
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    banner.loadAds(findViewById(R.id.adView))
                                }
                            })
                        }
                    } catch (e: Exception) {

                    }
                }
            })
        started = true
    }

    override fun onDestroy() {
        super.onDestroy()
        stopped = true
    }

    private fun doCalculate() {
        // The calculator always recomputes every product from the full shared data, so one
        // product's edit refreshes all values in cal.
        cal = TotalizerCalculator(initialData, hours).calculate(finalData, productionHours)
        // After the first save, each recalculation also rewrites the stored record.
        if (saved)
            updateSavedData()
    }

    private fun saveNewTotalizer() {
        // The new entry is stored with the current time in milliseconds; the returned position is
        // kept for later updates.
        index = model.put(TotalizerModel.TotalizerModelData(productionHours, initialData, finalData, Calendar.getInstance().timeInMillis))
        saved = true
        Toast.makeText(applicationContext, "Totalizer Calculation Saved Successfully", Toast.LENGTH_LONG).show()
    }

    /**
     * Replaces the stored entry at index with the current data and a fresh timestamp.
     */
    private fun updateSavedData() {
        model.update(
                index,
                TotalizerModel.TotalizerModelData(
                        productionHours,
                        initialData,
                        finalData,
                        Calendar.getInstance().timeInMillis
                )
        )
    }

    private fun addCrudeView() {
        // Wires the crude row to the crude fields of the shared data and to cal.crude.
        val product = Product({ initial, final, productionHours ->
            initialData.crude = initial
            finalData.crude = final
            this.productionHours.crude = productionHours
        }, {cal.crude})
        // recalculate runs doCalculate, which assigns cal. addCrudeRow reads cal.crude through
        // productData, so this call must come first.
        product.recalculate(initialData.crude, finalData.crude, hours)
        addCrudeRow(container, "Crude", R.color.red, product)
    }

    /**
     * Row for an added product. Unlike addCrudeRow, its detail row shows production hours and it has
     * an edit button.
     */
    fun addView(container: ViewGroup,productName: String, color: Int, product: Product) {
        // Inflated with attachToRoot false and added to container only after its values are filled
        // in.
        val view = LayoutInflater
            .from(applicationContext).inflate(R.layout.show_totalizer_product3, container, false) as ViewGroup
        view.setBackgroundColor(ContextCompat.getColor(applicationContext, color))
        val productNameTf = view.findViewById<TextView>(R.id.product_name)
        productNameTf.text = productName
        val more = view.findViewById<ViewGroup>(R.id.more)
        // Collapses the detail area and restores the down arrow; does nothing when the area is
        // already empty.
        val resetMoreView = {
            if (more.childCount > 0) {
                more.removeAllViews()
                productNameTf.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null, ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.baseline_keyboard_arrow_down_white_24
                    ), null
                )
            }
        }
        productNameTf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A second tap on the name collapses the detail, so each tap toggles between the
                // two states.
                if (more.childCount > 0) {
                    resetMoreView()
                    return
                }
                productNameTf.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null, ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.baseline_keyboard_arrow_up_white_24
                    ), null
                )
                // The detail row is rebuilt on every expand from the product's current readings,
                // so it never keeps values from before an edit.
                val moreRow = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.show_totalizer_product5, view, false)
                moreRow.findViewById<TextView>(R.id.initial_value_text).text = product.initialValue.toString()
                moreRow.findViewById<TextView>(R.id.final_value_text).text = product.finalValue.toString()
                val hoursTf = moreRow.findViewById<TextView>(R.id.hours_text)
                // Two decimals in English format, e.g. 7.5 hours shows as "7.50" regardless of the
                // device locale.
                hoursTf.text = "%.2f".format(Locale.ENGLISH, product.productionHours)
                more.addView(moreRow)
                productNameTf.forceLayout()
            }
        })

        // productData is a lambda that reads cal at call time, so calling updateView after any
        // recalculation shows the newest average, ratio and total.
        val updateView = {
            val product = product.productData()
            view.findViewById<TextView>(R.id.average_text).text = "%.2f".format(Locale.ENGLISH, product.avarage)
            view.findViewById<TextView>(R.id.ration_text).text = "%.2f".format(Locale.ENGLISH, product.ratio)
            view.findViewById<TextView>(R.id.total_text).text = "%.2f".format(Locale.ENGLISH, product.total)
        }
        // Runs once here; EditProduct calls it again through onUpdate after each accepted edit.
        updateView()
        container.addView(view)
        view.findViewById<View>(R.id.edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Collapses first so an open detail row cannot keep showing readings the edit is
                // about to change.
                resetMoreView()
                EditProduct(productName, product, updateView)
            }
        })
    }

    /**
     * Crude row: same expand and redraw behaviour as addView, but its detail shows only the two
     * readings and it has no edit handler.
     */
    fun addCrudeRow(container: ViewGroup, productName: String, color: Int, product: Product) {
        val view = LayoutInflater
                .from(applicationContext).inflate(R.layout.show_totalizer_product, container, false) as ViewGroup
        view.setBackgroundColor(ContextCompat.getColor(applicationContext, color))
        val productNameTf = view.findViewById<TextView>(R.id.product_name)
        productNameTf.text = productName
        val more = view.findViewById<ViewGroup>(R.id.more)
        val resetMoreView = {
            if (more.childCount > 0) {
                more.removeAllViews()
                productNameTf.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null, ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.baseline_keyboard_arrow_down_white_24
                ), null
                )
            }
        }
        productNameTf.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (more.childCount > 0) {
                    resetMoreView()
                    return
                }
                productNameTf.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null, ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.baseline_keyboard_arrow_up_white_24
                ), null
                )
                val moreRow = LayoutInflater.from(applicationContext)
                        .inflate(R.layout.show_totalizer_product2, view, false)
                moreRow.findViewById<TextView>(R.id.initial_value_text).text = product.initialValue.toString()
                moreRow.findViewById<TextView>(R.id.final_value_text).text = product.finalValue.toString()
                more.addView(moreRow)
                productNameTf.forceLayout()
            }
        })
        val updateView = {
            val product = product.productData()
            view.findViewById<TextView>(R.id.average_text).text = "%.2f".format(Locale.ENGLISH, product.avarage)
            view.findViewById<TextView>(R.id.ration_text).text = "%.2f".format(Locale.ENGLISH, product.ratio)
            view.findViewById<TextView>(R.id.total_text).text = "%.2f".format(Locale.ENGLISH, product.total)
        }
        updateView()
        container.addView(view)
    }

    /**
     * Shows the crude production hours from the intent with two decimals.
     */
    private fun updateHours() {
        findViewById<TextView>(R.id.hours_text).text =
            "%.2f".format(Locale.ENGLISH, hours)
    }

    private fun showInvalidFinalValue() {
        ErrorDialog(this, "Invalid Final Amount",
            "One or more of final amounts has final amount LESS than initial amount"
        )
    }
    /**
     * Assigned in onCreate before any save or update can run.
     */
    private lateinit var model: TotalizerModel

    /**
     * Holds one product's last accepted readings; productValues copies them into the shared data
     * and productData returns that product's item from cal.
     */
    inner class Product(private val productValues: (Double, Double, Double) -> Unit, val productData: () -> TotalizerItem) {
        private var productInitial = 0.0
        private var productFinal = 0.0
        var productionHours = 0.0
            private set
        val initialValue: Double get() = productInitial
        val finalValue: Double get() = productFinal

        /**
         * Stores the readings locally, pushes them into the shared data and then recalculates; the
         * push must come first or doCalculate would use the old values.
         */
        fun recalculate(initval: Double, finalval: Double, hours: Double) {
            productInitial = initval
            productFinal = finalval
            productionHours = hours
            productValues(initval, finalval, hours)
            doCalculate()
        }
    }

    /**
     * Checks an initial/final pair read from two text sources against maxValue, a limit on the
     * final reading, and diff, a limit on final minus initial. onResult receives
     * PRODUCT_VALID_VALUES when valid, PRODUCT_FINAL_SMALL when final is below initial,
     * PRODUCT_MORE_THAN_MAX when final reaches maxValue and PRODUCT_MORE_THAN_DIFF when the
     * difference reaches diff.
     */
    inner class ProductRange(
            val initialSource: (() -> String),
            val finalSource: (() -> String),
            val maxValue: Double = Double.MAX_VALUE,
            val diff: Double = Double.MAX_VALUE,
            val onResult: (Int) -> Unit
    ) {
        private var productInit = 0.0
        private var productFinal = 0.0

        /**
         * Called on every text change and by the copy button; it re-reads both fields each time.
         */
        fun OnChange() {
            var res = if (isValidValues()) {
                if (productFinal < maxValue) {
                    // Codes are checked in order and only the first failure is reported. Example
                    // with maxValue 1000 and diff 200: initial 100 and final 350 pass 350 < 1000,
                    // but 250 is not below 200, so the result is PRODUCT_MORE_THAN_DIFF. Both limits
                    // are strict, so a final equal to maxValue is rejected too.
                    if ((productFinal - productInit) < diff) {
                        PRODUCT_VALID_VALUES // ok
                    } else PRODUCT_MORE_THAN_DIFF // product total not below crude total
                } else PRODUCT_MORE_THAN_MAX // product final not below crude final
            } else {
                PRODUCT_FINAL_SMALL // final less than initial
            }
            onResult(res)
        }

        /**
         * Text that does not parse, including an empty field, reads as 0.0; e.g. an empty initial
         * with final "5" becomes 0.0 and 5.0 and passes this check.
         */
        private fun isValidValues(): Boolean {
            productInit = try {
                initialSource().toDouble()
            } catch (e: Exception) {
                0.0
            }
            productFinal = try {
                finalSource().toDouble()
            } catch (e: Exception) {
                0.0
            }
            return productFinal >= productInit
        }

        val initial: Double
            get() = productInit

        val final: Double
            get() = productFinal

        /**
         * Re-reads both fields and applies the same conditions as PRODUCT_VALID_VALUES in OnChange.
         * When this returns true, initial and final hold exactly the values that were validated.
         */
        fun isValid(): Boolean {
            return isValidValues() && productFinal < maxValue && (diff > (productFinal - productInit))
        }
    }

    /**
     * Edit dialog for an existing row; on a valid OK it recalculates that product and refreshes
     * its row through onUpdate.
     */
    inner class EditProduct(
            val productName: String,
            val  product: Product, val onUpdate: () -> Unit) {
        lateinit var productRange: ProductRange
        lateinit var errorTf: TextView
        lateinit var initialTf: EditText
        lateinit var finalTf: EditText
        lateinit var productionHoursPicker: ProductionHoursPicker

        init {
            // All views and listeners are wired inside the dialog builder callback before show
            // displays the dialog.
            DialogHelper3(this@AddOperationTotalizerActivity, R.layout.edit_product_dialog2, { view, dialog ->
                view.findViewById<TextView>(R.id.title).text = "Edit Product / $productName"
                errorTf = view.findViewById(R.id.error_text)
                initialTf = view.findViewById<EditText>(R.id.initial_value).apply {
                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(src: Editable?) {
                            // productRange is assigned further down in this callback; the watchers
                            // depend on no text change happening before that assignment.
                            productRange.OnChange()
                        }

                        override fun beforeTextChanged(src: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(src: CharSequence?, start: Int, before: Int, count: Int) {}
                    })
                }
                finalTf = view.findViewById<EditText>(R.id.final_value).apply {
                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(src: Editable?) {
                            productRange.OnChange()
                        }

                        override fun beforeTextChanged(src: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(src: CharSequence?, start: Int, before: Int, count: Int) {}
                    })
                }
                // Limits are read when the dialog opens: the crude final reading as maxValue and
                // the crude total from the current cal as diff.
                productRange = ProductRange(
                        { initialTf.text.toString() },
                        { finalTf.text.toString() },
                        finalData.crude,
                        cal.crude.total
                ) { r: Int ->
                    when (r) {
                        PRODUCT_VALID_VALUES -> errorTf.text = ""
                        PRODUCT_FINAL_SMALL -> errorTf.text = "* final less than initial"
                        PRODUCT_MORE_THAN_MAX -> errorTf.text = "* product more than crude"
                        PRODUCT_MORE_THAN_DIFF -> errorTf.text = "* product total more than crude total"
                    }
                }
                view.findViewById<View>(R.id.cancel).setOnClickListener {
                    dialog.dismiss()
                }
                view.findViewById<View>(R.id.ok).setOnClickListener {
                    // An invalid OK press does nothing; the error text set by OnChange is the only
                    // feedback.
                    if (productRange.isValid()) {
                        // Hours come from the dialog's picker, not from the product's earlier
                        // value.
                        product.recalculate(productRange.initial, productRange.final, productionHoursPicker.hours)
                        onUpdate()
                        dialog.dismiss()
                    }
                }
                // Assigned after the OK listener, which reads it only when pressed, by which time
                // this line has run.
                productionHoursPicker = ProductionHoursPicker(view.findViewById(R.id.hours_picker), view.findViewById(R.id.minutes_picker), MAX_PRODUCTION_HOURS.toDouble())
                // Fills both fields with the product's current readings and validates them at
                // once, so the error text matches the copied values.
                view.findViewById<View>(R.id.copy).setOnClickListener {
                    initialTf.setText(product.initialValue.toString())
                    finalTf.setText(product.finalValue.toString())
                    productRange.OnChange()
                }
            }).show()
        }
    }

    /**
     * Owns the add-product button and dialog; the fields below are shared between the latest
     * dialog and the product classes that read its values.
     */
    inner class FabClass {
        /**
         * Products not yet added; onOk removes each one once added, and the strings must match the
         * cases in onOk exactly.
         */
        val productNames = mutableListOf("RCR", "Kerosene", "Gas Oil", "Heavy Naphtha", "Light Naphtha")
        /**
         * Index into the current productNames, set by the spinner; it shifts meaning as entries
         * are removed.
         */
        var productPosition = 0
        init {
            findViewById<View>(R.id.fab).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reset on every open so OK only adds a product after the spinner has reported
                    // a selection in this dialog.
                    productPosition = -1
                    // With every product added, the button does nothing.
                    if (productNames.size <= 0)
                        return
                    DialogHelper3(this@AddOperationTotalizerActivity, R.layout.add_product_dialog2,{view, dialog ->
                        view.findViewById<Spinner>(R.id.products).apply {
                            // The adapter shows the live list, so each new dialog offers only the
                            // products still missing.
                            adapter = ArrayAdapter(applicationContext, R.layout.spinner_product_view, productNames)
                            onItemSelectedListener = SpinnerOnItem()
                        }
                        errorTf = view.findViewById(R.id.error_text)
                        initialTf = view.findViewById<EditText>(R.id.initial_value).apply {
                            addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(src: Editable?) {
                                    productRange.OnChange()
                                }

                                override fun beforeTextChanged(src: CharSequence?, start: Int, count: Int, after: Int) {}
                                override fun onTextChanged(src: CharSequence?, start: Int, before: Int, count: Int) {}
                            })
                        }
                        finalTf = view.findViewById<EditText>(R.id.final_value).apply {
                            addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(src: Editable?) {
                                    productRange.OnChange()
                                }

                                override fun beforeTextChanged(src: CharSequence?, start: Int, count: Int, after: Int) {}
                                override fun onTextChanged(src: CharSequence?, start: Int, before: Int, count: Int) {}
                            })
                        }
                        // Same limits as in EditProduct, taken from the crude values at the moment
                        // the dialog opens.
                        productRange = ProductRange(
                                { initialTf.text.toString() },
                                { finalTf.text.toString() },
                            finalData.crude,
                                cal.crude.total
                        ) { r: Int ->
                            when (r) {
                                PRODUCT_VALID_VALUES -> errorTf.text = ""
                                PRODUCT_FINAL_SMALL -> errorTf.text = "* final less than initial"
                                PRODUCT_MORE_THAN_MAX -> errorTf.text = "* product more than crude"
                                PRODUCT_MORE_THAN_DIFF -> errorTf.text = "* product total more than crude total"
                            }
                        }
                        view.findViewById<View>(R.id.ok).setOnClickListener {
                            if (productRange.isValid()) {
                                // The dialog is dismissed before onOk runs, so a failure inside onOk
                                // leaves no dialog open and shows no message.
                                dialog.dismiss()
                                onOk()
                            }
                        }
                        view.findViewById<View>(R.id.cancel).setOnClickListener {
                            dialog.dismiss()
                        }
                        // Read by the product classes when onOk builds the new row.
                        hoursPicker = ProductionHoursPicker(view.findViewById(R.id.hours_picker), view.findViewById(R.id.minutes_picker), MAX_PRODUCTION_HOURS.toDouble())
                    }).show()
                }
            })
        }

        /**
         * Records the chosen index; with nothing selected the position keeps its last value.
         */
        inner class SpinnerOnItem : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                productPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        /**
         * Constructing it creates and adds the row; it reads productRange and hoursPicker from the
         * dialog that was just accepted.
         */
        inner class Heavy {
            init {
                val product = Product({ initial, final, productionHours ->
                    initialData.heavy = initial
                    finalData.heavy = final
                    this@AddOperationTotalizerActivity.productionHours.heavy = productionHours
                }, {cal.heavy })
                // These are the values isValid just checked, because isValid leaves them in
                // productRange.
                product.recalculate(productRange.initial, productRange.final, hoursPicker.hours)
                addView(container, "Heavy Naphtha", R.color.green2, product)
            }
        }

        /**
         * Same steps as Heavy, for the light naphtha fields.
         */
        inner class Light {
            init {
                val light = Product({ initial, final, productionHours ->
                    initialData.light = initial
                    finalData.light = final
                    this@AddOperationTotalizerActivity.productionHours.light = productionHours
                }, {cal.light })
                light.recalculate(productRange.initial, productRange.final, hoursPicker.hours)
                addView(container, "Light Naphtha", R.color.magenta, light)
            }
        }

        /**
         * Same steps as Heavy, for the RCR fields.
         */
        inner class RCR {
            init {
                val product = Product({ initial, final, productionHours ->
                    initialData.rcr = initial
                    finalData.rcr = final
                    this@AddOperationTotalizerActivity.productionHours.rcr = productionHours
                }, {cal.rcr})
                product.recalculate(productRange.initial, productRange.final, hoursPicker.hours)
                addView(container, "RCR", R.color.yellow2, product)
            }
        }

        /**
         * Same steps as Heavy, for the kerosene fields.
         */
        inner class Kerosen {
            init {
                val product = Product({ initial, final, productionHours ->
                    initialData.kerosen = initial
                    finalData.kerosen = final
                    this@AddOperationTotalizerActivity.productionHours.kerosen = productionHours
                }, {cal.kerosen})
                product.recalculate(productRange.initial, productRange.final, hoursPicker.hours)
                addView(container, "Kerosene", R.color.magenta2, product)
            }
        }

        /**
         * Same steps as Heavy, for the gas oil fields.
         */
        inner class GasOil {
            init {
                val product = Product({ initial, final, productionHours ->
                    initialData.gasoil = initial
                    finalData.gasoil = final
                    this@AddOperationTotalizerActivity.productionHours.gasoil = productionHours
                }, {cal.gasoil})
                product.recalculate(productRange.initial, productRange.final, hoursPicker.hours)
                addView(container, "Gas Oil", R.color.green3, product)
            }
        }

        /**
         * Reassigned by each add dialog; onOk and the product classes always see the latest one.
         */
        lateinit var productRange: ProductRange
        lateinit var errorTf: TextView
        lateinit var initialTf: EditText
        lateinit var finalTf: EditText
        lateinit var hoursPicker: ProductionHoursPicker

        /**
         * Adds the selected product's row, removes it from the list and saves once the list is
         * empty.
         */
        fun onOk() {
            try {
                // A position of -1 means no selection; the throw lands in the catch below, so no
                // row is added.
                if (productPosition < 0)
                    throw (IllegalStateException())
                // A name with no matching case adds no row but is still removed below.
                when (productNames[productPosition]) {
                    "Light Naphtha" -> Light()
                    "RCR" -> RCR()
                    "Heavy Naphtha" -> Heavy()
                    "Kerosene" -> Kerosen()
                    "Gas Oil" -> GasOil()
                }
                // E.g. adding "RCR" at position 0 leaves four names, and the next dialog lists
                // only those.
                productNames.removeAt(productPosition)
                // Saving here sets saved, so later edits update the stored entry through
                // doCalculate.
                if (productNames.size <= 0)
                    saveNewTotalizer()
            } catch (e: Exception) {

            }
        }
    }
}
