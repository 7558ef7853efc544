/*
 * Presents a bottom sheet where the user picks between the cumulative and the calculated
 * smart-budget methods. The fragment injects itself and asks the presenter for the current method
 * in its constructor, and the presenter answers through showCalculationMethod. That call can
 * arrive before a view exists, so it returns early until the binding is set, and the binding lives
 * only between onCreateView and onDestroyView. Dragging the sheet downward past a threshold hides
 * it, and hiding dismisses the fragment.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import inject.PresenterProvider
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.SmartBudgetModule
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CustomTypefaceSpan
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.calculationmethod.CalculationMethod
import ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod.SmartBudgetCalculationMethodActions
import ru.dalretra.mobile.presentation.presenter.smartbudget.calculationmethod.SmartBudgetCalculationMethodView
import app.binding2.SmartBudgetCalculationMethodBinding

/**
 * Acts as the presenter's view: the presenter pushes settings in through showCalculationMethod,
 * and taps on the two check icons are passed back to it as method selections.
 */
class SmartBudgetView : BottomSheetDialogFragment(), SmartBudgetCalculationMethodView {

    @Inject
    lateinit var presenterProvider: PresenterProvider<SmartBudgetCalculationMethodActions>

    /**
     * Null outside the view's lifetime; nonNullBinding throws if read then, so callers must run
     * only while the view exists.
     */
    private var binding: SmartBudgetCalculationMethodBinding? = null
    private val nonNullBinding: SmartBudgetCalculationMethodBinding
        get() = binding!!
    private val presenter: SmartBudgetCalculationMethodActions

    init {
        // Injection must come first because presenterProvider is lateinit and is read on the next
        // line.
        DalreTra.getAppComponent()
            .createTagEditor(SmartBudgetModule(this, lifecycleScope))
            .inject(this)

        presenter = presenterProvider.get()
        // Asking for the method during construction means the answer can come back before
        // onCreateView, which showCalculationMethod handles by checking view.
        presenter.onCalculationMethodClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Hides the sheet once it is dragged down below a fixed offset
        val bottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
            object : BottomSheetBehavior.BottomSheetCallback() {
                // Largest offset seen while the sheet was not being hidden, used to tell a
                // downward drag from an upward one.
                private var lastSlideOffset = 0f

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Reaching the hidden state, whether by the drag rule or any other route,
                    // dismisses the fragment.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Hides only when the offset is falling and under 0.3; for example 0.8 then
                    // 0.5 is stored, and a following 0.25 triggers hiding.
                    if (slideOffset < lastSlideOffset && slideOffset < 0.3f)
                        BottomSheetBehavior.from(bottomSheet).state =
                            BottomSheetBehavior.STATE_HIDDEN
                    else lastSlideOffset = slideOffset
                }
            }
        val dialog: BottomSheetDialog = BottomSheetDialog(
            requireContext(), ru.dalretra.android.R.style.BlueTheme_BottomSheetDialog)
        // The callback is attached on show because the sheet container view can only be looked up
        // once the dialog is displayed.
        dialog.setOnShowListener { di -> setupBottomSheet(bottomSheetBehaviorCallback, di) }
        return dialog
    }

    private fun setupBottomSheet(bottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback, di: DialogInterface) {
        val dialog: BottomSheetDialog = di as BottomSheetDialog
        // Here R is the Material library's R, which is why the app's own resources are written
        // with the full package elsewhere in this class.
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        behavior.addBottomSheetCallback(bottomSheetBehaviorCallback)
    }

    /**
     * Takes a View so the function reference fits setOnClickListener.
     */
    private fun onCumulativeSelected(view: View) {
        presenter.onMethodSelected(SmartBudgetCalculationMethod.CUMULATIVE)
    }

    private fun onCalculatedSelected(view: View) {
        presenter.onMethodSelected(SmartBudgetCalculationMethod.CALCULATED)
    }

    override fun showCalculationMethod(settings: CalculationMethod) {
        if (view == null) return

        // Exactly one icon is selected when the method is one of the two values, and neither is
        // selected for any other value.
        nonNullBinding.cumulativeCheckIcon.isSelected =
            settings.method === SmartBudgetCalculationMethod.CUMULATIVE
        nonNullBinding.calculatedCheckIcon.isSelected =
            settings.method === SmartBudgetCalculationMethod.CALCULATED

        val sum = settings.accumulated.format()
        // Formats the period start as a date without the year.
        val period = DateUtils.formatDateTime(context,
            settings.period.startDate.timeMillis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR
        )
        // The format string receives the sum and the period start, and the span below locates the
        // sum inside the resulting text.
        val title = getString(ru.dalretra.android.R.string.smartBudgetCalculationMethodPicker_cumulativeSum, sum, period)
        val span = SpannableString(title)
        // The sum inside the title is set in medium font
        val start = span.indexOf(sum)
        val mediumFont: Typeface = ZenUtils.getAssetTypeface("roboto_medium")
        span.setSpan(CustomTypefaceSpan(mediumFont), start, start + sum.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        nonNullBinding.cumulativeSum.text = span
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SmartBudgetCalculationMethodBinding.inflate(inflater, container, false)
        return nonNullBinding.root
    }

    override fun dismiss() {
        // Only delegates to the base dismiss.
        super.dismiss()
    }

    override fun onDestroyView() {
        // Clearing the binding before the base call drops the view references, so later presenter
        // callbacks hit the view == null guard.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nonNullBinding.cumulativeCheckIcon.setOnClickListener(
            ::onCumulativeSelected)
        nonNullBinding.calculatedCheckIcon.setOnClickListener(
            ::onCalculatedSelected)
    }

    companion object {
        /**
         * Opens the sheet on the current activity, tagged with the class name; it throws if no
         * activity is current.
         */
        fun show() {
            val sheet = SmartBudgetView()

            val activity = DalreTra.getCurrentActivityOrNull()!!

            sheet.show(activity.supportFragmentManager, SmartBudgetView::class.java.name)
        }
    }
}
