/*
 * Home screen that lists saved totalizer results and drafts, each list rebuilt from its model on
 * every resume. A row click opens a result or opens a draft for editing, and a long press deletes
 * a draft. Buttons start a simple totalizer, a new draft or settings, or open a crude dialog for
 * the operation method. The constants are the intent keys and request code shared with the other
 * screens.
 */
package com.altedor.totalizer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altedor.kt.tools.ChildScrollableActivity
import com.altedor.kt.tools.DialogHelper3
import com.altedor.kt.tools.IQDate
import com.altedor.kt.tools.SwitchButton
import com.altedor.kt.tools.ToolbarHelper
import com.altedor.reposhare.GeneralRecyclerViewAdapter
import com.altedor.reposhare.GeneralRecyclerViewAdapter.DataSource

import java.util.Locale

/**
 * Extra holding the production hours chosen in askCrude's picker.
 */
const val TOTALIZER_PRODUCTION_HOURS = ".totalizer.TOTALIZER_HR"

// intent keys
const val TOTALIZER_INDEX_EXTRA = ".totalizer.TOTALIZER_POS"


// activity request codes
const val DRAFT_ACTIVITY_REQUEST_CODE = 199

/**
 * The start: the saved results and the drafts, and a way into every other screen.
 */
class MainActivity : ChildScrollableActivity() {
    private lateinit var results: RecyclerView
    private lateinit var drafts: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_window)

        ToolbarHelper(this).apply {
            setTitle("Totalizer")
            removeIcon()
        }

        // Both lists scroll vertically; their adapters are set later in showLists.
        results = findViewById<RecyclerView>(R.id.results).apply { layoutManager = LinearLayoutManager(this@MainActivity) }
        drafts = findViewById<RecyclerView>(R.id.drafts).apply { layoutManager = LinearLayoutManager(this@MainActivity) }

        findViewById<View>(R.id.new_simple).setOnClickListener {
            startActivity(Intent(this, AddTotalizerActivity::class.java))
        }
        findViewById<View>(R.id.new_operation).setOnClickListener { askCrude() }
        findViewById<View>(R.id.new_draft).setOnClickListener {
            openDraft(Intent(this, AddDraftActivity::class.java).putExtra(DRAFT_TYPE_EXTRA, DRAFT_NEW_TYPE))
        }
        findViewById<View>(R.id.about).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // ThemableActivity picks the theme in onCreate, so a change takes effect by recreating.
        SwitchButton(layoutInflater, findViewById(R.id.dark_mode), isDarkModeActivated()) {
            appSettings?.isDarkThemeEnabled = it
            recreate()
        }
    }

    /**
     * The lists are rebuilt on every resume, so results and drafts saved on other screens show up
     * on return.
     */
    override fun onResume() {
        super.onResume()
        showLists()
    }

    /**
     * Each call makes fresh models and adapters, and rows read their model by position when bound.
     */
    private fun showLists() {
        val model = TotalizerModel(this)
        results.adapter = GeneralRecyclerViewAdapter<TextView, TotalizerModel.TotalizerModelData>(this, object : DataSource<TotalizerModel.TotalizerModelData> {
            override fun get(position: Int) = model.get(position)
            override fun size() = model.totalCount()
        }, R.layout.main_list_item) {
            // A result row shows the saved date and the crude hours to two decimals, so 8.5
            // becomes 8.50 hours.
            view.text = String.format(Locale.ENGLISH, "%s    %.2f hours",
                IQDate().customCalendar(item.timeInMilli).simpleFormatDate(), item.hours.crude)
            // The row position is the same index that model.get uses, and it is passed on as
            // TOTALIZER_INDEX_EXTRA.
            view.setOnClickListener { showResult(position) }
        }

        val draftModel = DraftModel(this)
        drafts.adapter = GeneralRecyclerViewAdapter<TextView, DraftData>(this, object : DataSource<DraftData> {
            override fun get(position: Int) = draftModel.getAt(position)
            override fun size() = draftModel.size()
        }, R.layout.main_list_item) {
            view.text = "${item.name}    ${IQDate().customCalendar(item.date).simpleFormatDate()}"
            view.setOnClickListener {
                // Opens the draft in edit mode at this position, going through openDraft so that
                // onActivityResult still sees the outcome.
                openDraft(Intent(this@MainActivity, AddDraftActivity::class.java)
                    .putExtra(DRAFT_TYPE_EXTRA, DRAFT_EDIT_TYPE)
                    .putExtra(DRAFT_INDEX_EXTRA, position))
            }
            // A long press deletes the draft at once, with no confirmation, and redraws both
            // lists; returning true consumes the press so no click follows.
            view.setOnLongClickListener {
                draftModel.removeDraftAt(position)
                showLists()
                true
            }
        }
    }

    private fun showResult(position: Int) {
        startActivity(Intent(this, ShowTotalizerCalculation::class.java).putExtra(TOTALIZER_INDEX_EXTRA, position))
    }

    private fun openDraft(intent: Intent) {
        // Started for a result, so onActivityResult hears back from AddDraftActivity.
        startActivityForResult(intent, DRAFT_ACTIVITY_REQUEST_CODE)
    }

    /**
     * AddDraftActivity answers RESULT_OK once it has saved a result, which is then the newest.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel, or any other request code, leaves the screen as it is; onResume redraws the
        // lists anyway.
        if (requestCode == DRAFT_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) showResult(0)
    }

    /**
     * The operation method starts from the crude readings and hours, passed as the extras that
     * AddOperationTotalizerActivity reads.
     */
    private fun askCrude() {
        DialogHelper3(this, R.layout.edit_product_dialog2) { view, dialog ->
            view.findViewById<TextView>(R.id.title).text = "New Operation Method / Crude"
            view.findViewById<View>(R.id.copy).visibility = View.GONE
            val errorTf = view.findViewById<TextView>(R.id.error_text)
            // The picker's upper bound is MAX_PRODUCTION_HOURS.
            val hoursPicker = ProductionHoursPicker(view.findViewById(R.id.hours_picker), view.findViewById(R.id.minutes_picker), MAX_PRODUCTION_HOURS.toDouble())
            view.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
            view.findViewById<View>(R.id.ok).setOnClickListener {
                val initial = view.findViewById<EditText>(R.id.initial_value).text.toString().toDoubleOrNull()
                val final = view.findViewById<EditText>(R.id.final_value).text.toString().toDoubleOrNull()
                // An error keeps the dialog open; equal readings pass, so initial 100 with final
                // 100 is accepted while final 90 is refused.
                if (initial == null || final == null) errorTf.text = "* numbers only"
                else if (final < initial) errorTf.text = "* final less than initial"
                else {
                    // Dismissed before the next screen starts, so the dialog is already gone on
                    // return.
                    dialog.dismiss()
                    startActivity(Intent(this@MainActivity, AddOperationTotalizerActivity::class.java)
                        .putExtra(TOTALIZER_PRODUCTION_HOURS, hoursPicker.hours)
                        .putExtra(INITIAL_CRUDE_KEY, initial)
                        .putExtra(FINAL_CRUDE_KEY, final))
                }
            }
        }.show()
    }
}
