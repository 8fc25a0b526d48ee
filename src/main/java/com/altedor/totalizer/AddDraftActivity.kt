/*
 * Edits a saved draft of six product totalizer readings and turns it into a stored totalizer
 * result. onCreate creates or loads a DraftData through DraftModel. ProductHours then reads the
 * draft's hours to pick a shift option, and refreshProductsViews builds one Product row per draft
 * product. Each accepted edit in a row, and each change of shift option, goes through updateData,
 * which copies the rows back into the draft and saves it at index. The calculate button asks for
 * confirmation; saveTotalizer then checks the rows, packs them into TotalizerCalculator data,
 * stores them in TotalizerModel and finishes with RESULT_OK.
 */
package com.altedor.totalizer

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.altedor.kt.tools.ChildScrollableActivity
import com.altedor.kt.tools.DialogHelper3
import com.altedor.kt.tools.ToolbarHelper

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * The two product types pick the row layout in Product. The two draft types and the two keys are
 * read from the launching intent in onCreate.
 */
const val PRODUCT_TYPE_STANDARD = 1
const val PRODUCT_TYPE_CUSTOM = 2
const val DRAFT_NEW_TYPE = 3
const val DRAFT_EDIT_TYPE = 4
const val DRAFT_TYPE_EXTRA = "com.totalizer.DRAFT_TYPE"
const val DRAFT_INDEX_EXTRA = "com.totalizer.INDEX"

class AddDraftActivity : ChildScrollableActivity() {

    private lateinit var totalizerModel: TotalizerModel
    private lateinit var model: DraftModel
    private lateinit var draft: DraftData
    /**
     * Position of the draft in DraftModel; updateData writes the draft back there on every change.
     */
    var index : Int = 0


    /**
     * One Product row per draft product, in the order refreshProductsViews adds them.
     * saveTotalizer and updateData both read it by position, so it must stay aligned with
     * draft.asArray().
     */
    private  var products: MutableList<Product> =  ArrayList()
    /**
     * Shared shift-hours choice, read by every row build and by updateData.
     */
    private lateinit var phours : ProductHours


    /**
     * Seed values for a Product row. productionHours is what the row reports now. lastCustomHours
     * keeps the row's own custom value, so it can come back after a switch to a shift option and
     * back to custom.
     */
    class ProductData(val initVal: Double = 0.0, val finalVal: Double = 0.0, val productionHours : Double = MORNING_SHIFT_WORK_HOURS, val lastCustomHours : Double)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_draft_totalizer)

        //init models and data

        totalizerModel = TotalizerModel(this)
        model = DraftModel(this)


        try {
            // A missing DRAFT_TYPE or DRAFT_NEW_TYPE, or a missing or negative INDEX, starts a new
            // draft, numbered by the draft count before it is added. Only a non-negative INDEX
            // with another type loads a stored draft.
            if(intent.getIntExtra(DRAFT_TYPE_EXTRA, DRAFT_NEW_TYPE) == DRAFT_NEW_TYPE){
                draft = DraftData("Draft - " + model.size())
                index =  model.addDraft(draft)
            }
            else if(intent.getIntExtra(DRAFT_INDEX_EXTRA, -1).also { index = it } < 0) {
                draft = DraftData("Draft - " + model.size())
                index =  model.addDraft(draft)
            }
            else {
                draft = model.getAt(index)
            }
        }
        catch (e: Exception){
        }

        //init view and data

        val toolbar = ToolbarHelper(this)
        toolbar.setToolsView(R.layout.toolbar_draft_tools)

        val calculateDraft = findViewById<View>(R.id.calculate_draft)

        /**
         * Saving asks for confirmation first: only ok calls saveTotalizer, and cancel just closes
         * the dialog.
         */
        calculateDraft.setOnClickListener{

            DialogHelper3(this, R.layout.alert_dialog_view, fun (view, dialog){
                val title = view.findViewById<TextView>(R.id.title)
                title.text = calculateDraft.resources.getString(R.string.calculate)
                val message = view.findViewById<TextView>(R.id.message)
                message.text = calculateDraft.resources.getString(R.string.calculate_message)

                view.findViewById<View>(R.id.cancel).setOnClickListener {
                    dialog.dismiss()
                }

                view.findViewById<View>(R.id.ok).setOnClickListener {
                    dialog.dismiss()
                    saveTotalizer()
                }
            }).show()
        }

        toolbar.setTitle(draft.name)

        /**
         * ProductHours reads draft in its init, and refreshProductsViews reads phours, so this
         * order is required. A change of shift option rebuilds every row with the matching layout,
         * then saves the draft with the new hours.
         */
        phours = ProductHours()
        phours.addOnChangeListener{
            refreshProductsViews()
            updateData()
        }

        refreshProductsViews()

    }


    override fun onStop() {
        super.onStop()
    }

     fun saveTotalizer(){

        // Positions follow the row order in refreshProductsViews: 0 crude, 1 RCR, 2 kerosene, 3
        // gas oil, 4 heavy naphtha, 5 light naphtha.
        val crude = products[0];
         val rcr = products[1];
         val kerosen = products[2];
         val gasoil = products[3];
         val heavy = products[4];
         val light = products[5];

         // Crude must grow strictly from a non-negative start. Initial 100 and final 100 fail
         // here, while initial 0 and final 5 pass.
         if( !(crude.finalval > crude.initial && crude.initial >= 0 && crude.finalval > 0) ){
             Toast.makeText(applicationContext, resources.getString(R.string.invalid_crude_values), Toast.LENGTH_LONG).show()
             return
         }

        // Every row, crude included, must be non-negative, with final not below initial. Equal
        // values pass, for example 40 and 40. The first failure shows one toast and returns
        // without saving anything.
        for( product in products){
            if(!(product.initial >= 0 && product.finalval >= 0 && product.finalval >= product.initial)) {
                Toast.makeText(applicationContext, resources.getString(R.string.invalid_product_values), Toast.LENGTH_LONG).show()
                return
            }
        }

        // convert to totalizer calculator data

        val initvls = TotalizerCalculator.TotalizerData()
        initvls.crude = crude.initial
        initvls.rcr = rcr.initial
        initvls.kerosen = kerosen.initial
        initvls.gasoil = gasoil.initial
        initvls.heavy = heavy.initial
        initvls.light = light.initial

        val finalvls = TotalizerCalculator.TotalizerData()
        finalvls.crude = crude.finalval
        finalvls.rcr = rcr.finalval
        finalvls.kerosen = kerosen.finalval
        finalvls.gasoil = gasoil.finalval
        finalvls.heavy = heavy.finalval
        finalvls.light = light.finalval

        // In custom mode each product keeps its own hours. Otherwise the single shift value goes
        // to the one-argument ProductionHours.
        val prodHoursData =
            if(phours.isCustomProductionHours()) {
                TotalizerCalculator.ProductionHours(crude.productionHours,
                    rcr.productionHours, kerosen.productionHours, gasoil.productionHours,
                    heavy.productionHours, light.productionHours
                )
            } else {

                TotalizerCalculator.ProductionHours(phours.hours)
            }

        // save results
        totalizerModel.put(
            TotalizerModel.TotalizerModelData(prodHoursData, initvls, finalvls, Calendar.getInstance().timeInMillis)
        )

        Toast.makeText(applicationContext, resources.getString(R.string.save_results_success), Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_OK)
        finish()

    }

    /**
     * Builds the seed values for the row at index. When rows already exist, their values in memory
     * carry over. In shift mode the row takes the shared hours; in custom mode it takes back
     * lastCustomHours. Example: a row with custom 5.5 gets the shift value after a switch to a
     * shift option, and 5.5 again after a switch back to custom. On the first build, the draft's
     * stored hours seed both hour fields.
     */
    private fun buildProductData(productsArray: List<Product>, draftsArray: List<DraftProduct>, index: Int): ProductData{

        val draftProduct = draftsArray[index]

        return if(productsArray.size > 0) {
            val prod = productsArray[index]

            val hours =
                if (!phours.isCustomProductionHours())
                    phours.hours
                else
                    prod.lastCustomHours

            ProductData(prod.initial, prod.finalval, hours, prod.lastCustomHours)
        }
        else {

            ProductData(
                draftProduct.initial,
                draftProduct.finalVal,
                draftProduct.hours,
                draftProduct.hours
            )
        }
    }

    /**
     * Rebuilds all six rows from scratch. products is replaced with a new list, while the old list
     * goes to buildProductData so that edits survive the rebuild.
     */
    private fun refreshProductsViews(){

        // The standard type uses the layout without a per-product hours field. The custom type
        // shows and edits it.
        val prodType = if (!phours.isCustomProductionHours()) PRODUCT_TYPE_STANDARD else PRODUCT_TYPE_CUSTOM

        val productsContainer = findViewById<ViewGroup>(R.id.products_container)
        // Old row views are dropped before the new ones are added, so the container never holds
        // both.
        productsContainer.removeAllViews()

        val draftsArray = draft.asArray()

        val existingProducts = products
        // products must start empty, since addView appends to it.
        products = ArrayList()


        // Each row reads the draft product at the same position, so this order must match
        // draft.asArray().
        addView(productsContainer, "Crude", buildProductData(existingProducts, draftsArray, 0), R.color.red2, prodType)
        addView(productsContainer, "RCR", buildProductData(existingProducts, draftsArray,  1), R.color.yellow2, prodType)
        addView(productsContainer, "Kerosene", buildProductData(existingProducts, draftsArray,  2), R.color.magenta2, prodType)
        addView(productsContainer, "Gas Oil", buildProductData(existingProducts, draftsArray,  3), R.color.green3, prodType)
        addView(productsContainer, "Heavy Naphtha", buildProductData(existingProducts, draftsArray,  4), R.color.green2, prodType)
        addView(productsContainer, "Light Naphtha", buildProductData(existingProducts, draftsArray,  5), R.color.magenta, prodType)

    }

    /**
     * The Product constructor inflates the row and adds it to container itself. Any edit the row
     * reports then runs updateData, which saves the draft.
     */
    fun addView(container: ViewGroup, productName: String,
                         values: ProductData,
                         color: Int, type: Int
                         ){

        products.add(Product(container, productName, values, color, type) {
            updateData()
        })
    }

    /**
     * Copies each row into the draft product at the same position, then saves the draft at index.
     * asArray returns the draft's own DraftProduct objects, so these assignments change draft
     * itself. Both lists hold six entries in the same order. In shift mode every product gets
     * phours.hours.
     */
    private fun updateData() {
        var i = 0
        for (draftProduct in draft.asArray()) {

            val prodData = products[i++]
            draftProduct.hours = if (phours.isCustomProductionHours()) prodData.productionHours else phours.hours
            draftProduct.initial = prodData.initial
            draftProduct.finalVal = prodData.finalval
        }

        model.updateDraftAt(index, draft)
    }

  

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showInvalidFinalValue(){
        showError("Invalid Final Amount", "One or more of final amounts has final amount LESS than initial amount")
    }

    /**
     * One product row. It inflates its layout into container when constructed, keeps the current
     * initial, final and hours values, and reports each accepted edit through onChange.
     */
    inner class Product (container: ViewGroup, productName: String,
                         values: ProductData = ProductData(0.0, 0.0, MORNING_SHIFT_WORK_HOURS, MORNING_SHIFT_WORK_HOURS),
                         color: Int, type: Int,
                         val onChange: (Product) -> Unit
    ) {

        /**
         * True while initial exceeds finalval; kept up to date by addErrorMessageForFinalInput.
         */
        var hasSmallFinal: Boolean = false


        var hasInitial = false
        var initial: Double = values.initVal

        var finalval: Double = values.finalVal

        /**
         * Hours the row reports: the shared value in shift mode, or the value picked in
         * HoursDialog in custom mode.
         */
        var productionHours = values.productionHours

        var lastCustomHours = values.lastCustomHours

        var hasFinal = false

         /**
          * Shows final minus initial, left blank while negative. Example: initial 120.0 and final
          * 150.5 show " 30.5", while initial 50 and final 40 show nothing. It reads totalTf, which
          * init sets before the first call.
          */
         val updateTotalText : () -> Unit = {
            try {
               val total = (finalval - initial)
                 totalTf.text = if(total < 0 ) "" else " " + total
            }catch (e: Exception){}
         }

        lateinit var totalTf: TextView


        init {

            // Standard rows use totalizer_product. Any other type uses totalizer_product2, which
            // has the hours field used below.
            val product = LayoutInflater.from(applicationContext).inflate(
                if (type == PRODUCT_TYPE_STANDARD) R.layout.totalizer_product else R.layout.totalizer_product2,
                container, false
            ) as ViewGroup

            // The extra view holding the total field is inflated separately and placed in the
            // row's extra_content container.
            val productExtraContainer = product.findViewById<ViewGroup>(R.id.extra_content)
            val productExtra = layoutInflater.inflate(R.layout.extra_product_info_view, product, false)
            totalTf = productExtra.findViewById(R.id.total)

            updateTotalText()

            productExtraContainer.addView(productExtra)

            product.setBackgroundColor(ContextCompat.getColor(applicationContext, color))
            product.findViewById<TextView>(R.id.product_name).text = productName

            // Only custom rows show and edit their own hours.
            if(type != PRODUCT_TYPE_STANDARD) {
                val productHoursText = product.findViewById<TextView>(R.id.product_hours_value)
                productHoursText.text = String.format(Locale.ENGLISH, "%.2f", lastCustomHours)

                productHoursText.setOnClickListener {

                    // Text that can't be parsed opens the dialog at 0.0.
                    var hours = 0.0
                    try {
                        hours = productHoursText.text.toString().toDouble()
                    }catch (e: Exception){}

                    // On ok, both the current hours and the remembered custom hours take the new
                    // value, and notifyActivity saves the draft.
                    HoursDialog(hours) {

                            productionHours = it
                            lastCustomHours = it
                            productHoursText.text = String.format(Locale.ENGLISH, "%.2f", it)
                            notifyActivity()
                        }
                }
            }

            // Values are shown through Double.toString, so a fresh row shows 0.0.
            val initialText = product.findViewById<TextView>(R.id.initial_value_text)
            initialText.text = initial.toString()
            val finalText = product.findViewById<TextView>(R.id.final_value_text)
            finalText.text = finalval.toString()

            // The error label for a final value below initial goes into this container.
            val finalValueContainer = product.findViewById<ViewGroup>(R.id.final_value)


            //add to container
            container.addView(product)

            //init onClick
            product.findViewById<View>(R.id.initial_value).setOnClickListener {
                showAddDialog("$productName Initial Amount", initialText.text.toString(), fun(value) {

                    try {
                        val v = value.toDouble()
                        if (v < 0) {
                            showInvalidDialog()
                        } else {
                            initial = v
                            hasInitial = true
                            addErrorMessageForFinalInput(finalValueContainer)
                            initialText.text = initial.toString()
                            notifyActivity()
                        }
                    } catch (e: Exception) {
                    }

                    // The total is refreshed even when the input was rejected.
                    updateTotalText()
                })
            }

            product.findViewById<View>(R.id.final_value).setOnClickListener {
                // Same rules as for the initial value: negative input shows an error, non-numeric
                // input is ignored, and a valid value rechecks the error label and saves the
                // draft.
                showAddDialog("$productName Final Amount", finalText.text.toString(), fun(value) {
                    try {
                        val v = value.toDouble()

                        if (v < 0) {
                            showInvalidDialog()
                        } else {

                            finalval = v
                            hasFinal = true

                            addErrorMessageForFinalInput(finalValueContainer)
                            finalText.text = finalval.toString()
                            notifyActivity()
                        }
                    } catch (e: Exception) {
                    }
                    updateTotalText()
                })
            }
        }


        /**
         * Shows the less_than_initial label while initial exceeds finalval, and removes it
         * otherwise. An existing label is found by final_error, so a label is added only when none
         * is present. Example: initial 50 and final 40 add it; raising final to 60 removes it.
         */
        internal fun addErrorMessageForFinalInput(finalValueContainer: ViewGroup){

            val errorFv = finalValueContainer.findViewById<View>(R.id.final_error)

            if(initial > finalval){
                hasSmallFinal = true
                if(errorFv == null) {
                    val errorTextFv = LayoutInflater.from(applicationContext).inflate(R.layout.error_final_value, finalValueContainer, false) as TextView
                    finalValueContainer.addView(errorTextFv)
                    errorTextFv.setText(R.string.less_than_initial)
                }
            }
            else {
                hasSmallFinal = false
                if (errorFv != null) {
                    finalValueContainer.removeView(errorFv)
                }
            }
        }

        /**
         * Hands this row to onChange. In this activity that is updateData, which saves the whole
         * draft.
         */
        internal fun notifyActivity(){
            onChange(this)
        }

        internal fun showInvalidDialog(){
            showError(resources.getString(R.string.invalid_value),
                resources.getString(R.string.positive_values))
        }

    }

    /**
     * Shows an input dialog with the given title. Ok closes it and passes the raw text to onOk,
     * leaving parsing to the caller; cancel closes it without calling onOk.
     */
    private  fun showAddDialog (title : String, value: String, onOk: (value: String) -> Unit){


        val dialogView = LayoutInflater.from(this).inflate(R.layout.add_totalizer_value_dialog, null)

        val titleView = dialogView.findViewById<TextView>(R.id.dialog_title)
        titleView.text = title

        val mBuilder = AlertDialog.Builder(this).setView(dialogView)

        val alertDialog = mBuilder.create()

        dialogView.findViewById<View>(R.id.ok).setOnClickListener {

            alertDialog.dismiss()
            val et_amount = dialogView.findViewById<EditText>(R.id.amount)
            onOk(et_amount.text.toString())

        }


        dialogView.findViewById<View>(R.id.cancel).setOnClickListener {

            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Shows the title and message in the error_dialog layout, with cancel closing it.
     */
    private  fun showError (title : String, message: String){


        val dialogView = LayoutInflater.from(this).inflate(R.layout.error_dialog, null)

        val titleView = dialogView.findViewById<TextView>(R.id.dialog_title)
        titleView.text = title

        val messageView = dialogView.findViewById<TextView>(R.id.message)
        messageView.text = message

        val mBuilder = AlertDialog.Builder(this).setView(dialogView)

        val alertDialog = mBuilder.create()

        dialogView.findViewById<View>(R.id.cancel).setOnClickListener {

            alertDialog.dismiss()
        }

        alertDialog.show()
    }


     /**
      * Holds the shared shift-hours choice and keeps it in step with the production_hours_type
      * radio group. The value -1.0 marks custom mode, in which each row keeps its own hours.
      * Listeners run on every option change.
      */
     inner class ProductHours {

         var hasHours = false
         var hours = MORNING_SHIFT_WORK_HOURS
         private var listener = ArrayList<(Double) -> Unit>()

         init {
             // Stored hours set the starting option. If every product holds one of the three shift
             // values, hours ends as the last product's value; mixed values, such as crude at the
             // evening value and the rest at 24.0, end as 24.0. The first other value switches to
             // custom (-1.0): one product at 5.5 checks custom.
             for(draftProd in draft.asArray()){
                 hours = draftProd.hours
                 if(draftProd.hours == EVENING_SHIFT_WORK_HOURS ||draftProd.hours == MORNING_SHIFT_WORK_HOURS || draftProd.hours == 24.0) continue
                 else {
                     hours = -1.0
                     break
                 }
             }

             val productionHoursTypeGroup = findViewById<RadioGroup>(R.id.production_hours_type)

             // The radio is checked before the listener is attached below, so the starting choice
             // triggers no rebuild or save.
             if (hours == MORNING_SHIFT_WORK_HOURS) {
                 val radio11 = productionHoursTypeGroup.findViewById<RadioButton>(R.id.hour11)
                 radio11.isChecked = true
             }
             else if(hours == EVENING_SHIFT_WORK_HOURS) {
                 val radio13 = productionHoursTypeGroup.findViewById<RadioButton>(R.id.hour13)
                 radio13.isChecked = true
             }
             else if(hours == 24.0) {
                 productionHoursTypeGroup.findViewById<RadioButton>(R.id.hour24).isChecked = true
             }
             else if(hours == -1.0){
                 val customRadio = productionHoursTypeGroup.findViewById<RadioButton>(R.id.custom)
                 customRadio.isChecked = true
             }

            // Each option sets hours and notifies the listeners. The activity's listener reads
            // phours directly rather than the value passed to it.
            productionHoursTypeGroup.setOnCheckedChangeListener{
                 group, optionId ->
                 when(optionId){
                     R.id.hour11 -> {
                         hours = MORNING_SHIFT_WORK_HOURS
                         call()
                     }

                     R.id.hour13 -> {
                         hours = EVENING_SHIFT_WORK_HOURS
                         call()
                     }

                     R.id.hour24 -> {
                         hours = 24.0
                         call()
                     }

                     R.id.custom -> {
                         hours = -1.0
                         call()
                     }
                 }
             }
         }

         /**
          * Anything other than the three shift values counts as custom, including the -1.0 marker.
          */
         fun isCustomProductionHours() : Boolean{
            return !(hours == MORNING_SHIFT_WORK_HOURS || hours == EVENING_SHIFT_WORK_HOURS || hours == 24.0)
         }

         /**
          * Runs every listener, in the order added, with the current hours.
          */
         internal fun call(){
             for(l in listener){
                 l(hours)
             }
         }

         fun addOnChangeListener(onChange: (Double) -> Unit){
             listener.add(onChange)
         }

     }

    /**
     * Picks a row's production hours, either as a shift option or as hours and minutes, and opens
     * itself when constructed. radioHours holds the value the ok button reports. Cancel reports
     * nothing, so the row keeps its hours.
     */
    inner class HoursDialog(
        val hours: Double,
        val onHoursChanged: (Double) -> Unit) {

        /**
         * Views are looked up in property initializers, which run before init, so init can use
         * them.
         */
        val view: View = LayoutInflater.from(this@AddDraftActivity).inflate(R.layout.totalizer_hours_dialog3, null)
        val fullshiftview: RadioButton  = view.findViewById<RadioButton>(R.id.full_shift_production)
        val partshiftview: RadioButton  = view.findViewById<RadioButton>(R.id.part_shift_production)
        val radio11hours: RadioButton  = view.findViewById<RadioButton>(R.id.radio_11hours)
        val radio13hours: RadioButton  = view.findViewById<RadioButton>(R.id.radio_13hours)
        val hourPick: NumberPicker = view.findViewById<NumberPicker>(R.id.hours)
        val minPick: NumberPicker = view.findViewById<NumberPicker>(R.id.minutes)
        val hoursPickerView: View = view.findViewById<View>(R.id.hours_picker)
        val fullshiftHoursContainer: View = view.findViewById<View>(R.id.full_shift_hours)
        var radioHours :Double = hours

         init {

            // Same shift test as isCustomProductionHours; it chooses the mode the dialog opens in.
            val isCustom = !(hours == MORNING_SHIFT_WORK_HOURS || hours == EVENING_SHIFT_WORK_HOURS || hours == 24.0)
            // Its hour and minutes seed the two pickers.
            val hoursObj = Hours(hours)

            hourPick.minValue = 0
            hourPick.maxValue = MAX_PRODUCTION_HOURS
            hourPick.value = hoursObj.hour

            // Keeps the total between 0:01 and MAX_PRODUCTION_HOURS:00. Hour 0 forces the minutes
            // to 1; the top hour forces them to 0 and locks the minute picker. Any other hour
            // unlocks it.
            hourPick.setOnValueChangedListener { _, _, newVal ->
                if(newVal == 0){
                    minPick.value = 1
                    updateHours(newVal, minPick.value)
                }
                else if(newVal == MAX_PRODUCTION_HOURS){

                     minPick.isEnabled = false
                     minPick.value = 0
                    updateHours(newVal, minPick.value)
                }
                else {
                    updateHours(newVal, minPick.value)
                    minPick.isEnabled = true
                }
            }


            minPick.minValue = 0
            minPick.maxValue = 59

            // Custom mode seeds the minutes from the value, but a zero total starts at one minute,
            // so custom 0.0 shows 0:01. Shift mode starts at 0 minutes.
            if(isCustom) minPick.value = if(hoursObj.hour > 0) hoursObj.minutes else if(hoursObj.minutes > 0 ) hoursObj.minutes else 1
            else minPick.value = 0

            // Minute 0 at hour 0 is snapped to 1, so the pickers never read 0:00.
            minPick.setOnValueChangedListener { _, _, newVal ->
                if(hourPick.value == 0 && newVal == 0) { minPick.value = 1; updateHours(hourPick.value, minPick.value) }
                else updateHours(hourPick.value, newVal)
            }

             // radio events

             radio11hours.setOnClickListener { onRadioButtonClicked(it) }
             radio13hours.setOnClickListener { onRadioButtonClicked(it) }

             // Each mode handler unchecks the other mode button by hand, and only a change to
             // checked switches mode.
             fullshiftview.setOnCheckedChangeListener{ v, isChecked ->
                 if(isChecked) {
                     onFullChecked()
                 }
             }

             partshiftview.setOnCheckedChangeListener{ v, isChecked ->
                 if(isChecked) {
                   onPartChecked()
                 }
             }

             // Opens in the mode of the incoming value. The explicit call covers a button that was
             // already checked, where no change event fires.
             if(isCustom){
                 partshiftview.isChecked = true
                 onPartChecked()
             }
             else {
                 fullshiftview.isChecked = true
                 onFullChecked()
             }

             // Shown last, after both pickers and radioHours are set up.
             showHoursDialog()

        }

         /**
          * Converts to decimal hours: 7 h 30 min gives 7.5, and 2 h 15 min gives 2.25.
          */
         internal fun updateHours(hour: Int, minutes: Int){

             radioHours = hour.toDouble() + (minutes.toDouble() / 60)
         }

         /**
          * Switches to hours and minutes: the shift radios are disabled, the pickers are enabled,
          * the picker area is highlighted, and radioHours is taken from the pickers.
          */
         internal fun onPartChecked(){

             fullshiftview.isChecked = false
             radio11hours.isEnabled = false
             radio13hours.isEnabled = false
             hourPick.isEnabled = true
             minPick.isEnabled = true
             hoursPickerView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
             fullshiftHoursContainer.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.lightgray2))

             //custom hours
             updateHours(hourPick.value, minPick.value)

         }
        /**
         * Switches to shift options: the pickers are disabled, the shift radios are enabled, and
         * the shift area is highlighted.
         */
        internal fun onFullChecked(){
             partshiftview.isChecked = false
             fullshiftview.isChecked = true
             radio11hours.isEnabled = true
             radio13hours.isEnabled = true
             hourPick.isEnabled = false
             minPick.isEnabled = false

             // radioHours matches the checked option; a value that isn't 11 or 13 falls back to 11.
             radioHours = hours
             if(hours == MORNING_SHIFT_WORK_HOURS) radio11hours.isChecked = true
             else if(hours == EVENING_SHIFT_WORK_HOURS) radio13hours.isChecked = true
             else {
                radio11hours.isChecked = true
                radioHours = MORNING_SHIFT_WORK_HOURS
             }

             hoursPickerView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.lightgray2))
             fullshiftHoursContainer.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
         }

        /**
         * A checked radio_11hours or radio_13hours sets radioHours to the matching shift constant;
         * other views are ignored.
         */
        private fun onRadioButtonClicked(view: View) {
            if (view is RadioButton) {
                // Is the button now checked?
                val checked = view.isChecked

                // Check which radio button was clicked
                when (view.getId()) {
                    R.id.radio_11hours ->
                        if (checked) radioHours = MORNING_SHIFT_WORK_HOURS
                    R.id.radio_13hours ->
                        if (checked) radioHours = EVENING_SHIFT_WORK_HOURS
                }
            }
        }

        /**
         * Wraps view in an AlertDialog. Ok closes it and reports radioHours to onHoursChanged;
         * cancel closes it without a report.
         */
        private fun showHoursDialog (){

            val mBuilder = AlertDialog.Builder(this@AddDraftActivity).setView(view)

            val alertDialog = mBuilder.create()

            view.findViewById<View>(R.id.ok).setOnClickListener {
                alertDialog.dismiss()
                onHoursChanged(radioHours)
            }

            view.findViewById<View>(R.id.cancel).setOnClickListener {
                alertDialog.dismiss()
            }

            alertDialog.show()
        }

        private fun showHoursDialog2 (hours: Double, onChange: (newValue: View) -> Unit, onOk: () -> Unit){

            val dialogView = LayoutInflater.from(this@AddDraftActivity).inflate(R.layout.totalizer_hours_dialog2, null)

            val hours = dialogView.findViewById<NumberPicker>(R.id.hours)
            val mins = dialogView.findViewById<NumberPicker>(R.id.minutes)

            hours.minValue = 0
            hours.maxValue = MAX_PRODUCTION_HOURS


            mins.minValue = 0
            mins.maxValue = 59


            val mBuilder = AlertDialog.Builder(this@AddDraftActivity).setView(dialogView)

            val alertDialog = mBuilder.create()

            dialogView.findViewById<View>(R.id.ok).setOnClickListener {
                alertDialog.dismiss()
                onOk()
            }


            dialogView.findViewById<View>(R.id.cancel).setOnClickListener {

                alertDialog.dismiss()
            }

            alertDialog.show()
        }

    }







}
