/*
 * Lets the user enter starting and ending totalizer readings for six fixed products plus the
 * production hours, and saves them as one calculation once every value is present. onCreate builds
 * one Product row per product and a ProductHours control. Each accepted value calls
 * canDoCalculation, which shows the calculate panel only when all six rows have both readings and
 * hours are set. Pressing calculate refuses rows whose final is below their initial; otherwise
 * doCalculate packs the readings into TotalizerCalculator.TotalizerData, stores them through
 * TotalizerModel and finishes. The stored index is kept so that onDestroy can open
 * ShowTotalizerCalculation for it.
 */
package com.altedor.totalizer

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.altedor.kt.tools.ChildScrollableActivity
import com.altedor.kt.tools.ToolbarHelper

import java.util.Calendar
import java.util.Locale

class AddTotalizerActivity : ChildScrollableActivity() {
    /**
     * Rows in insertion order; doCalculate maps position 0 to crude through 5 to light, so the
     * addView calls in onCreate must keep this order.
     */
    private var products: MutableList<Product> = mutableListOf()
    /**
     * canDoCalculation reads this lateinit field, but it is only reached from click callbacks that
     * fire after onCreate has assigned it.
     */
    private lateinit var phours: ProductHours
    private lateinit var model: TotalizerModel

    /**
     * Position returned by model.put for the saved calculation; -1 means nothing was saved, and
     * onDestroy uses that to decide whether to open the result screen.
     */
    private var index: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the rows and ProductHours are built, since both look up views in this
        // layout.
        setContentView(R.layout.add_totalizer)

        val container = findViewById<ViewGroup>(R.id.add_totalizer)

        addView(container, "Crude", R.color.red2)
        addView(container, "RCR", R.color.yellow2)
        addView(container, "Kerosene", R.color.magenta2)
        addView(container, "Gas Oil", R.color.green3)
        addView(container, "Heavy Naphtha", R.color.green2)
        addView(container, "Light Naphtha", R.color.magenta)

        // Created after setContentView because its initializer binds hours_text and
        // production_hours and sets the red '* no value' state.
        phours = ProductHours()

        ToolbarHelper(this).setTitle("New Simple Method")

        model = TotalizerModel(this)

    }

    /**
     * Constructing a Product inflates its row into container and wires its dialogs; the list keeps
     * the instance so its values can be read later.
     */
    fun addView(container: ViewGroup, productName: String, color: Int) {
        products.add(Product(container, productName, color))
    }

    /**
     * Called after every accepted initial, final or hours value. It adds the calculate panel once
     * all rows have both readings and hours are set; final-below-initial is not checked here but
     * on the button click.
     */
    fun canDoCalculation() {

        // A view with id calculate_container already present means the panel was added earlier;
        // this is the only guard against inflating it again on later edits, so the bottom layout
        // needs to keep that id.
        val isVisible = findViewById<View>(R.id.calculate_container) != null

        if (isVisible) return

        // return inside the inline forEach lambda leaves canDoCalculation itself, so one
        // incomplete row stops the whole check.
        products.forEach {
            if (!(it.hasFinal && it.hasInitial))
                return
        }

        if (!phours.hasHours)
            return


        val container = findViewById<ViewGroup>(R.id.extra)
        val view = LayoutInflater.from(this).inflate(
            R.layout.add_totalizer_bottom,
            container,
            false
        )
        container.addView(view)
        view.animate().apply {
            translationY(0F)
            duration = 400
        }.start()

        view.findViewById<View>(R.id.calculate)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // A row flags hasSmallFinal when initial is strictly above final; any such row
                    // blocks saving and shows the error instead. Example: initial 120 and final
                    // 100 fails, 100 and 100 passes.
                    for (p in products) {
                        if (p.hasSmallFinal) {
                            showInvalidFinalValue()
                            return
                        }
                    }
                    doCalculate()
                }

            })
    }

    private fun doCalculate() {

        // Positions 0 to 5 follow the addView order in onCreate.
        val initial = TotalizerCalculator.TotalizerData()

        initial.crude = products[0].initial
        initial.rcr = products[1].initial
        initial.kerosen = products[2].initial
        initial.gasoil = products[3].initial
        initial.heavy = products[4].initial
        initial.light = products[5].initial

        val final = TotalizerCalculator.TotalizerData()

        final.crude = products[0].finalval
        final.rcr = products[1].finalval
        final.kerosen = products[2].finalval
        final.gasoil = products[3].finalval
        final.heavy = products[4].finalval
        final.light = products[5].finalval

        // Saves hours, both snapshots and the current time in epoch milliseconds; the returned
        // position is kept for onDestroy.
        index = model.put(
            TotalizerModel.TotalizerModelData(
                TotalizerCalculator.ProductionHours(phours.hours),
                initial,
                final,
                Calendar.getInstance().timeInMillis
            )
        )

        // finish leads to onDestroy, which opens the result screen for index.
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()

        // index stays -1 unless doCalculate ran, so leaving without saving opens nothing.
        if (index < 0)
            return
        val intent = Intent(applicationContext, ShowTotalizerCalculation::class.java).apply {
            putExtra(TOTALIZER_INDEX_EXTRA, index)
        }

        startActivity(intent)
    }

    private fun showInvalidFinalValue() {
        showError(
            "Invalid Final Amount",
            "One or more of final amounts has final amount LESS than initial amount"
        )
    }

    /**
     * Calls onOk with the raw text of the amount field only when OK is pressed; cancel dismisses
     * without a callback. Parsing and validation are left to the caller.
     */
    fun showAddDialog(title: String, value: String, onOk: (String) -> Unit) {
        val view = LayoutInflater.from(this).inflate(
            R.layout.add_totalizer_value_dialog, null
        )

        view.findViewById<TextView>(R.id.dialog_title).text = title

        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog = builder.create()

        view.findViewById<View>(R.id.ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismissed before onOk runs, so an error dialog opened by the callback does not
                // appear over this one.
                dialog.dismiss()
                onOk(view.findViewById<EditText>(R.id.amount).text.toString())
            }

        })

        view.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })

        dialog.show()
    }

    /**
     * Same dialog pattern as showAddDialog, with a message and only a cancel button; used for
     * negative values and for finals below initials.
     */
    private fun showError(title: String, message: String) {
        val view = LayoutInflater.from(this).inflate(
            R.layout.error_dialog, null
        )

        view.findViewById<TextView>(R.id.dialog_title).text = title
        view.findViewById<TextView>(R.id.message).text = message

        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog = builder.create()

        view.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })

        dialog.show()
    }

    /**
     * hours starts at MORNING_SHIFT_WORK_HOURS, but hasHours stays false until the user confirms a
     * value in HoursDialog, so the default alone never unlocks the calculate panel.
     */
    inner class ProductHours {
        var hasHours = false
        var hours = MORNING_SHIFT_WORK_HOURS
        val hoursText = findViewById<TextView>(R.id.hours_text)

        init {
            hoursText.text = "* no value"
            hoursText.setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.red
                )
            )

            findViewById<View>(R.id.production_hours)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Constructing HoursDialog shows it at once; passing the current hours
                        // preselects them, and the callback runs only on OK.
                        HoursDialog(hours) {
                            hours = it
                            hasHours = true
                            hoursText.setTextColor(
                                ContextCompat.getColor(
                                    applicationContext,
                                    R.color.gray
                                )
                            )

                            // Locale.ENGLISH keeps a dot as the decimal separator whatever the
                            // device locale; 7.5 shows as '7.50 hours'.
                            hoursText.text = String.format(Locale.ENGLISH, "%.2f hours", hours)
                            canDoCalculation()
                        }

                    }

                })

        }
    }

    /**
     * Builds and shows the dialog from its initializer, so constructing it is enough. hours is the
     * confirmed value used to pick the starting mode; radioHours is the pending value written by
     * both the shift radios and the pickers, and only OK passes it to onHoursChanged.
     */
    inner class HoursDialog(val hours: Double, val onHoursChanged: (Double) -> Unit) {
        val view = LayoutInflater.from(this@AddTotalizerActivity).inflate(
            R.layout.totalizer_hours_dialog3,
            null
        )

        val fullshiftview = view.findViewById<RadioButton>(R.id.full_shift_production)
        val partshiftview = view.findViewById<RadioButton>(R.id.part_shift_production)

        val radio11hours = view.findViewById<RadioButton>(R.id.radio_11hours)
        val radio13hours = view.findViewById<RadioButton>(R.id.radio_13hours)


        val hourPick = view.findViewById<NumberPicker>(R.id.hours)
        val minPick = view.findViewById<NumberPicker>(R.id.minutes)

        val hoursPickerView = view.findViewById<View>(R.id.hours_picker)
        val fullshiftHoursContainer = view.findViewById<View>(R.id.full_shift_hours)

        /**
         * The mode handler called at the end of init overwrites this starting value.
         */
        var radioHours = hours

        init {

            // Exact Double comparison: any value other than the two shift constants counts as a
            // part shift and opens the dialog in picker mode.
            val isPartShift = !(hours == MORNING_SHIFT_WORK_HOURS || hours == EVENING_SHIFT_WORK_HOURS)

            val hoursValue = Hours(hours)
            hourPick.minValue = 0
            // The minute rules below keep the total between one minute and exactly
            // MAX_PRODUCTION_HOURS.
            hourPick.maxValue = MAX_PRODUCTION_HOURS



            if (isPartShift)
                hourPick.value = hoursValue.hour

            hourPick.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                    // Zero hours would allow a zero duration, so minutes are forced to 1 and the
                    // pending value becomes 1/60 of an hour, about 0.0167.
                    if (newVal == 0) {
                        minPick.value = 1
                        updateHours(newVal, minPick.value)
                        return
                    }
                    // At the top hour the minutes are pinned to 0 and locked, so the total cannot
                    // pass MAX_PRODUCTION_HOURS; any other hour unlocks them.
                    if (newVal == MAX_PRODUCTION_HOURS) {
                        minPick.isEnabled = false
                        minPick.value = 0
                        updateHours(newVal, minPick.value)
                    } else {
                        updateHours(newVal, minPick.value)
                        minPick.isEnabled = true
                    }

                }

            })

            minPick.minValue = 0
            minPick.maxValue = 59

            // Full-shift mode starts minutes at 1, so switching to part shift while the hour
            // picker is at 0 does not yield zero.
            if (isPartShift)
                minPick.value = hoursValue.minutes
            else
                minPick.value = 1

            minPick.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                    // Same rule from the minute side: 0 h 0 min is bumped to 0 h 1 min.
                    if (hourPick.value == 0 && newVal == 0) {
                        minPick.value = 1
                        updateHours(hourPick.value, minPick.value)
                        return
                    }
                    updateHours(hourPick.value, newVal)
                }
            })

            radio11hours.setOnClickListener { v -> onRadioButtonClicked(v) }
            radio13hours.setOnClickListener { v -> onRadioButtonClicked(v) }

            // The two mode buttons are kept exclusive by hand: each handler unchecks the other,
            // and only the checked event acts.
            fullshiftview.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    if (isChecked)
                        onFullChecked()
                }
            })

            partshiftview.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    if (isChecked)
                        onPartChecked()
                }

            })

            // CompoundButton only notifies its listener when the state changes, so the handler is
            // also called directly in case the button was already checked; running it twice gives
            // the same state.
            if (isPartShift) {
                partshiftview.isChecked = true
                onPartChecked()
            } else {
                fullshiftview.isChecked = true
                onFullChecked()
            }

            // Shown last, after all listeners and the starting mode are in place.
            showHoursDialog()

        }

        /**
         * Minutes become a fraction of an hour: 2 h 30 min gives 2.5.
         */
        fun updateHours(hour: Int, minutes: Int) {
            radioHours = hour + (minutes / 60.0)
        }

        /**
         * Locks the radios, unlocks both pickers, moves the white highlight to the picker area and
         * takes the pending value from the pickers.
         */
        fun onPartChecked() {
            fullshiftview.isChecked = false
            radio11hours.isEnabled = false
            radio13hours.isEnabled = false
            hourPick.isEnabled = true
            minPick.isEnabled = true

            hoursPickerView.setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )

            fullshiftHoursContainer.setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.lightgray2
                )
            )

            updateHours(hourPick.value, minPick.value)
        }

        fun onFullChecked() {
            partshiftview.isChecked = false
            fullshiftview.isChecked = true
            radio11hours.isEnabled = true
            radio13hours.isEnabled = true
            hourPick.isEnabled = false
            minPick.isEnabled = false

            // The radio is chosen from the confirmed hours, not the pending ones, and the pending
            // hours follow it. A confirmed part-shift value falls back to 11 hours.
            radioHours = hours
            if (hours == MORNING_SHIFT_WORK_HOURS)
                radio11hours.isChecked = true
            else if (hours == EVENING_SHIFT_WORK_HOURS)
                radio13hours.isChecked = true
            else {
                radio11hours.isChecked = true
                radioHours = MORNING_SHIFT_WORK_HOURS
            }

            hoursPickerView.setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.lightgray2
                )
            )

            fullshiftHoursContainer.setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
        }


        /**
         * Only a checked state writes the value, and the view id decides which shift constant.
         */
        private fun onRadioButtonClicked(view: View) {
            if (view is RadioButton) {
                val checked = view.isChecked
                when (view.getId()) {
                    R.id.radio_11hours ->
                        if (checked) radioHours = MORNING_SHIFT_WORK_HOURS
                    R.id.radio_13hours ->
                        if (checked) radioHours = EVENING_SHIFT_WORK_HOURS
                }
            }
        }


        /**
         * OK hands back radioHours, whichever mode set it last; cancel drops it and leaves the
         * caller's hours untouched.
         */
        private fun showHoursDialog() {
            val builder = AlertDialog.Builder(this@AddTotalizerActivity)
            builder.setView(view)
            val dialog = builder.create()

            view.findViewById<View>(R.id.ok).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    onHoursChanged(radioHours)
                }

            })

            view.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }

            })

            dialog.show()
        }

        private fun showHoursDialog2(hours: Double, onChange: (View) -> Unit, onOk: () -> Unit) {

            val view = LayoutInflater.from(this@AddTotalizerActivity).inflate(
                R.layout.totalizer_hours_dialog2,
                null
            )

            val hoursPicker = view.findViewById<NumberPicker>(R.id.hours)
            val minutesPicker = view.findViewById<NumberPicker>(R.id.minutes)

            hoursPicker.minValue = 0
            hoursPicker.maxValue = MAX_PRODUCTION_HOURS

            minutesPicker.minValue = 0
            minutesPicker.maxValue = 59


            val builder = AlertDialog.Builder(this@AddTotalizerActivity)

            builder.setView(view)

            val dialog = builder.create()

            view.findViewById<View>(R.id.ok).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    onOk()
                }

            })

            view.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }

            })

            dialog.show()
        }
    }

    /**
     * One product row: it keeps the entered readings with their flags. Each accepted value
     * rechecks the final-below-initial marker, refreshes the total and asks the activity to
     * re-evaluate canDoCalculation.
     */
    inner class Product(container: ViewGroup, productName: String, color: Int) {

        lateinit var totalTf: TextView

        /**
         * Both start at 0.0; the has flags, not these values, tell whether a reading was entered.
         */
        var initial = 0.0
        var finalval = 0.0

        var hasInitial = false
        var hasFinal = false

        /**
         * True while initial is strictly above finalval; read by the calculate button, not by
         * canDoCalculation.
         */
        var hasSmallFinal = false


        val updateTotalText: () -> Unit

        init {
            // Shows the difference with a leading space, or nothing when negative: initial 100.0
            // and final 250.5 show ' 150.5'; with only an initial of 100 the difference is -100
            // and stays blank.
            updateTotalText = {
                try {
                    totalTf.text = (finalval - initial).let {
                        if (it < 0) "" else " $it"
                    }
                } catch (ex: Exception) {}
            }
            val view = LayoutInflater.from(applicationContext).inflate(
                R.layout.totalizer_product,
                container,
                false
            )

            view.setBackgroundColor(ContextCompat.getColor(applicationContext, color))
            view.findViewById<TextView>(R.id.product_name)
                .text = productName

            val extra = (view as ViewGroup).findViewById<ViewGroup>(R.id.extra_content)
            val extraView = layoutInflater.inflate(
                R.layout.extra_product_info_view, view, false
            )

            totalTf = extraView.findViewById(R.id.total)

            updateTotalText()

            extra.addView(extraView)


            val initialTf = view.findViewById<TextView>(R.id.initial_value_text)
            val finalTf = view.findViewById<TextView>(R.id.final_value_text)
            val finalValueContainer = view.findViewById<ViewGroup>(R.id.final_value)

            // Added to container only after its own content and total label are built.
            container.addView(view)

            view.findViewById<View>(R.id.initial_value)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showAddDialog("$productName Initial Amount", initialTf.text.toString()) {
                            try {
                                val value = it.toDouble()
                                // Zero is accepted; only negatives are refused.
                                if (value < 0)
                                    showInvalidDialog()
                                else {
                                    initial = value
                                    hasInitial = true
                                    // Because finalval starts at 0.0, a positive initial entered
                                    // before any final already shows the marker; it clears once a
                                    // final at least equal to the initial is entered.
                                    addErrorMessageForFinalInput(finalValueContainer)
                                    initialTf.text = initial.toString()
                                    notifyActivity()
                                }
                            } catch (ex: Exception) {
                            }

                            // Runs even when parsing failed, so the label always reflects the
                            // stored pair.
                            updateTotalText()
                        }

                    }
                })

            view.findViewById<View>(R.id.final_value)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showAddDialog("$productName Final Amount", finalTf.text.toString()) {
                            try {
                                val value = it.toDouble()
                                if (value < 0)
                                    showInvalidDialog()
                                else {
                                    // Same validation path as the initial reading; only the field
                                    // and flag differ.
                                    finalval = value
                                    hasFinal = true
                                    addErrorMessageForFinalInput(finalValueContainer)
                                    finalTf.text = finalval.toString()
                                    notifyActivity()
                                }
                            } catch (ex: Exception) {
                            }
                            updateTotalText()
                        }

                    }
                })
        }

        /**
         * Equal readings pass. The marker is looked up by final_error and added only when missing,
         * so repeated entries keep at most one, provided the inflated error_final_value carries
         * that id.
         */
        fun addErrorMessageForFinalInput(finalValueContainer: ViewGroup) {
            val tf = finalValueContainer.findViewById<View>(R.id.final_error)
            if (initial > finalval) {
                hasSmallFinal = true
                if (tf == null) {
                    val errorTv = LayoutInflater.from(applicationContext).inflate(
                        R.layout.error_final_value,
                        finalValueContainer,
                        false
                    ) as TextView
                    finalValueContainer.addView(errorTv)
                    errorTv.text = "* less than initial"
                }
            } else {
                hasSmallFinal = false
                if (tf != null)
                    finalValueContainer.removeView(tf)
            }
        }

        /**
         * canDoCalculation returns early until every row and the hours are complete.
         */
        fun notifyActivity() {
            canDoCalculation()
        }

        fun showInvalidDialog() {
            showError("Invalid Value", "Sorry, only positive values can be used")
        }

    }
}
