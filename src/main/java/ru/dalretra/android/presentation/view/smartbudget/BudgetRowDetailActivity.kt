/*
 * Hosts a bottom-sheet screen for one budget row of a month, showing an amount editor, a tag
 * picker or a transaction list in a single container. The companion factories put the row, filter
 * and month into intent extras as JSON strings. onCreate decodes them, sizes the sheet and picks
 * the first screen, and onStart passes the month and row to the presenter. The presenter answers
 * through BudgetRowDetailViewInput (showRow, updateSum, applySum). The fragments report through
 * the private actionListener, whose onSumEntered forwards to the presenter. Back presses go to the
 * top fragment first, and the activity finishes when one back-stack entry is left.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.serialization.json.Json
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.BaseActivity
import ru.dalretra.android.di.modules.ActivityModule
import ru.dalretra.android.fragments.BackHandlingFragment
import ru.dalretra.android.presentation.view.tagpicker.TagPickerFragment
import ru.dalretra.android.presentation.view.tagpicker.TagPickerListener
import ru.dalretra.android.support.TagRegistry
import ru.dalretra.android.widget.KeyboardDetectorRelativeLayout
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument
import ru.dalretra.mobile.data.model.TransactionFilter
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget
import ru.dalretra.mobile.domain.interactor.timeline.TimelineFilter
import ru.dalretra.mobile.domain.period.Month
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.presenter.smartbudget.BudgetRowDetailPresenterInput
import ru.dalretra.mobile.presentation.presenter.smartbudget.BudgetRowDetailViewInput

class BudgetRowDetailActivity : BaseActivity(), BudgetRowDetailViewInput, TagPickerListener {
    @Inject lateinit var presenterProvider: Provider<BudgetRowDetailPresenterInput>
    /**
     * Assigned in onCreate right after injection, so it is ready before onStart uses it.
     */
    lateinit var presenter: BudgetRowDetailPresenterInput
    lateinit var month: Month
    /**
     * Stays null when the activity is started through createIntentForMonth; the tag picker is then
     * shown first.
     */
    var row: Budget.BudgetRow? = null
        private set
    /**
     * Non-null only when createIntent passed a filter or showRow built the default one.
     */
    var filter: TimelineFilter? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_smartbudget_rowdetail)

        // Injection must run before presenterProvider.get() below, otherwise reading the lateinit
        // provider throws UninitializedPropertyAccessException.
        DalreTra.getAppComponent().plus(ActivityModule(this)).inject(this)

        presenter = presenterProvider.get()

        // Push the modal frame below the status bar
        val statusBarHeight = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns a resource id, not pixels, and 0 when no such dimen exists; the
        // pixel size is resolved only for a real id.
        if (statusBarHeight > 0) {
            findViewById<KeyboardDetectorRelativeLayout>(R.id.modal_frame).also {
                val params = it.layoutParams as FrameLayout.LayoutParams
                params.topMargin = resources.getDimensionPixelSize(statusBarHeight)
            }
        }

        // The row and filter extras are optional, and a missing extra leaves the property null;
        // the month extra is written by all three factories.
        intent.getStringExtra("budgetedRow")?.let { params ->
            row = Json.parse(Budget.BudgetRow.serializer(), params)
        }

        intent.getStringExtra("filter")?.let { params ->
            filter = Json.parse(TimelineFilter.serializer(), params)
        }

        val locationParams = intent.getStringExtra("month")
        month = Json.parse(Month.serializer(), locationParams)

        // Bottom sheet behaviour
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottomSheet))
        bottomSheetBehavior.e(BottomSheetBehavior.STATE_EXPANDED)
        // Hiding the sheet, for example by swiping it down, finishes the activity with a fade
        // animation.
        bottomSheetBehavior.c(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish()
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Full height
        val size = DisplayMetrics()
        // The sheet takes the full display height; on a display that reports heightPixels 2340,
        // the bottomSheet height becomes 2340 px.
        windowManager.defaultDisplay.getMetrics(size)

        val bottom = findViewById<View>(R.id.bottomSheet)
        val params = bottom.layoutParams as CoordinatorLayout.LayoutParams
        params.height = size.heightPixels

        // After recreation the fragment manager restores the fragments, but their listener is
        // assigned in code rather than through newInstance, so it is reattached by class-name tag
        // and no new fragment is opened.
        if (savedInstanceState != null) {
            (supportFragmentManager.findFragmentByTag(AmountEditorFragment::class.java.name) as? AmountEditorFragment)?.listener = actionListener
            (supportFragmentManager.findFragmentByTag(TransactionListFragment::class.java.name) as? TransactionListFragment)?.listener = actionListener
        } else if (filter != null) {
            // Only createIntent supplies a filter, and it always supplies a row too, which the
            // row!! in openTransactionList needs.
            actionListener.openTransactionList()
        } else {
            row?.let {
                // A row without a filter opens the amount editor, and no row opens the tag picker.
                actionListener.openAmountEditor()
            } ?: run {
                actionListener.openTagPicker()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs on every return to the foreground, so the presenter gets the current month and the
        // latest row each time.
        presenter.setMonth(month)
        row?.let { presenter.setRow(it) }
    }

    /**
     * Stores the new row, hands it to the presenter and shows the amount editor for it.
     */
    override fun onRowChanged(row: Budget.BudgetRow) {
        this.row = row
        presenter.setRow(row)
        actionListener.openAmountEditor()
    }

    /**
     * Each open method builds a transaction for R.id.container tagged with the fragment's class
     * name, the same tag that onCreate, updateSum and applySum look up.
     */
    private val actionListener = object : BudgetRowActionListener {
        override fun openAmountEditor() {
            val transaction = supportFragmentManager.beginTransaction()
            // Throws if row is null; callers open the editor only after a row was decoded or set
            // by onRowChanged.
            val fragment = AmountEditorFragment.newInstance(row!!)
            transaction.b(R.id.container, fragment, AmountEditorFragment::class.java.name)
            transaction.a(AmountEditorFragment::class.java.name)
            transaction.a()
            // The listener and the presenter notification follow the transaction, so the fragment
            // gets this listener even though it is attached later.
            fragment.listener = this
            presenter.onAmountEditorOpened()
        }

        override fun openTagPicker() {
            // No listener is assigned here; the activity itself implements TagPickerListener and
            // passes the selected tags to the presenter.
            val tagPicker = TagPickerFragment.newInstance(false)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.b(R.id.container, tagPicker, TagPickerFragment::class.java.name)
            transaction.a(TagPickerFragment::class.java.name)
            transaction.a()
        }

        override fun openTransactionList() {
            // Needs both row and filter to be non-null.
            val transactionListFragment = TransactionListFragment.newInstance(row!!, filter!!)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.b(R.id.container, transactionListFragment, TransactionListFragment::class.java.name)
            transaction.a(TransactionListFragment::class.java.name)
            transaction.a()
            transactionListFragment.listener = this
        }

        override fun onSumEntered(newSum: Decimal) {
            presenter.onSumEntered(newSum)
        }
    }

    // BudgetRowDetailViewInput
    override fun showRow(row: Budget.BudgetRow) {
        this.row = row
        // Without a filter, builds one for outcome transactions from the start of the month to the
        // start of the next, covering the row's category and its direct children. For category
        // "c1" whose children are "c2" and "c3", tags becomes {"c1","c2","c3"}; a grandchild is
        // left out. A row with no category gives setOf(null).
        if (filter == null) {
            filter = TimelineFilter(
                type = TransactionFilter.Type.OUTCOME,
                showIncludedSubTags = true,
                startDate = month.start,
                endDate = (month + 1).start,
                tags = row.category?.id?.let { cdoId ->
                    TagRegistry.getTags().values
                            .filter { it.id == cdoId || it.parent == cdoId }
                            .map { it.id }
                            .toSet()
                } ?: setOf(null),
                allTagsAreIncluded = true)
        }
        // The list opens with the passed-in filter or the one just built.
        actionListener.openTransactionList()
    }

    /**
     * Does nothing when no amount editor is registered under its tag; applySum below follows the
     * same rule.
     */
    override fun updateSum(sum: Amount<Instrument.Data>) {
        (supportFragmentManager.findFragmentByTag(AmountEditorFragment::class.java.name) as? AmountEditorFragment)?.updateSum(sum)
    }

    override fun applySum(sum: Amount<Instrument.Data>) {
        (supportFragmentManager.findFragmentByTag(AmountEditorFragment::class.java.name) as? AmountEditorFragment)?.applySum(sum)
    }

    /**
     * The last fragment in the list gets the first chance to consume the press. With one
     * back-stack entry left, the activity finishes instead of popping, which would leave an empty
     * sheet.
     */
    override fun handleBackPressed(fragmentManager: FragmentManager): Boolean {
        val fragment = supportFragmentManager.fragments.lastOrNull()

        if (fragment is BackHandlingFragment) {
            // Allow if the Fragment decides to handle it itself
            if (fragment.onBackPressed()) {
                return true
            }
        }

        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
            return true
        }
        return super.handleBackPressed(fragmentManager)
    }

    // TagPickerListener
    override fun onTagsSelected(tags: List<String>) = presenter.onTagsSelected(tags.toSet())

    interface BudgetRowActionListener {
        fun openAmountEditor()
        fun openTagPicker()
        fun openTransactionList()
        fun onSumEntered(newSum: Decimal)
    }

    companion object {
        /**
         * Supplies all three extras, so onCreate opens the transaction list first.
         */
        fun createIntent(context: Context, row: Budget.BudgetRow, filter: TimelineFilter, month: Month): Intent {
            val intent = Intent(context, BudgetRowDetailActivity::class.java)
            intent.putExtra("budgetedRow", Json.stringify(Budget.BudgetRow.serializer(), row))
            intent.putExtra("filter", Json.stringify(TimelineFilter.serializer(), filter))
            intent.putExtra("month", Json.stringify(Month.serializer(), month))
            return intent
        }

        /**
         * Row and month only, so onCreate opens the amount editor.
         */
        fun createIntentForRow(context: Context, row: Budget.BudgetRow, month: Month): Intent {
            val intent = Intent(context, BudgetRowDetailActivity::class.java)
            intent.putExtra("budgetedRow", Json.stringify(Budget.BudgetRow.serializer(), row))
            intent.putExtra("month", Json.stringify(Month.serializer(), month))
            return intent
        }

        /**
         * Month only, so onCreate opens the tag picker.
         */
        fun createIntentForMonth(context: Context, month: Month): Intent {
            val intent = Intent(context, BudgetRowDetailActivity::class.java)
            intent.putExtra("month", Json.stringify(Month.serializer(), month))
            return intent
        }
    }
}
