/*
 * Shows a number wheel in a bottom sheet that opens fully expanded and reports the chosen number
 * to a listener. newInstance sets the listener and the starting number. The wheel turns its
 * 0-based positions into the 1-based selection, and Done hands that value to the listener and
 * dismisses the sheet. The selection is kept across recreation through saved state, but the
 * listener is not. A recreated sheet therefore only closes when Done is pressed. Back is first
 * offered to a fragment in the child manager's content_frame, then pops the child back stack, and
 * dismisses the sheet only when that stack is empty.
 */
package ru.dalretra.android.presentation.view.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.aigestudio.wheelpicker.WheelPicker
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import app.binding2.PeriodStartBinding

import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.tagpicker.TagPickerCallback

/**
 * [BottomSheetDialogFragment] с колесом для выбора числа
 */
class WheelPickerBottomSheet : BottomSheetDialogFragment(), TagPickerCallback {

    /**
     * Set only by newInstance and never saved to the bundle, so it is uninitialized after the
     * system recreates the sheet.
     */
    lateinit var callback: SettingsSelectionListener
    /**
     * The value is 1-based, with a default of 1, and sits one above the wheel position: a
     * selection of 5 shows position 4.
     */
    var selection: Int = 1

    private var binding: PeriodStartBinding? = null
    /**
     * Throws if it is used outside the span between onCreateView and onDestroyView.
     */
    private val requireBinding get() = binding!!

    private fun onConfirmClick(view: View) {
        // The callback is set by newInstance; a sheet recreated by the system has none and only closes.
        if (::callback.isInitialized)
            callback.onSelected(selection)
        // The sheet closes after Done whether or not a listener received the value.
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The theme matches the one set in onCreate through setStyle.
        val dialog = object :
            BottomSheetDialog(requireContext(), ru.dalretra.android.R.style.CustomBottomSheetDialogTheme) {
            override fun onBackPressed() {
                val activeFragment =
                    childFragmentManager.findFragmentById(ru.dalretra.android.R.id.content_frame) as? BaseZenFragment
                // If the child fragment consumes Back, the sheet neither pops its stack nor
                // closes.
                if (activeFragment?.isBackHandled() == true)
                    return
                when {
                    childFragmentManager.backStackEntryCount > 0 -> childFragmentManager.popBackStack() // pop fragments stack
                    else -> dismiss() // close
                }
            }
        }
        // The sheet is expanded once the dialog is shown, after its views exist.
        dialog.setOnShowListener { di -> expandBottomSheet(di) }
        return dialog
    }

    override fun onConfirm() {
        // Unlike Done, this does not call the listener; it passes the event on to the host
        // activity's Back handling.
        activity?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, ru.dalretra.android.R.style.CustomBottomSheetDialogTheme)
        // A restored sheet keeps the number the user had scrolled to; if the key is missing, the
        // current value stays.
        savedInstanceState?.let { selection = it.getInt(KEY_SELECTION, selection) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTION, selection)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept only while the view exists and is cleared again in onDestroyView.
        binding = PeriodStartBinding.inflate(inflater, container, false)
        binding!!.let {
            return it.root
        }
    }

    override fun onDestroyView() {
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The wheel starts on the current selection, moved to its 0-based position.
        requireBinding.dayWheel.setSelectedItemPosition(selection - 1, false)

        requireBinding.dayWheel.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {}
            override fun onWheelScrollStateChanged(state: Int) {}

            override fun onWheelSelected(position: Int) {
                selection = position + 1 // wheel positions start with 0, selection starts with 1
            }
        })

        // Done reads whatever selection the wheel last reported.
        requireBinding.doneButton.setOnClickListener {
            onConfirmClick(it)
        }
    }

    companion object {

        private const val KEY_SELECTION = "selection"

        fun newInstance(
            callback: SettingsSelectionListener,
            selection: Int
        ): WheelPickerBottomSheet {
            val sheet = WheelPickerBottomSheet()
            // The fields are set directly rather than through fragment arguments, so only
            // selection comes back through onSaveInstanceState.
            sheet.callback = callback
            sheet.selection = selection
            return sheet
        }

        private fun expandBottomSheet(di: DialogInterface?) {
            // The cast holds for dialogs built by onCreateDialog, which are always
            // BottomSheetDialog.
            val d: BottomSheetDialog = di as BottomSheetDialog

            // This R is the Material library's, and design_bottom_sheet is the sheet container
            // inside BottomSheetDialog; if it is not found, nothing changes.
            val bottomSheet: View? = d.findViewById(R.id.design_bottom_sheet)
            if (bottomSheet !== null) {
                val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed set, a downward drag hides the sheet instead of stopping at
                // the collapsed height.
                bottomSheetBehavior.skipCollapsed = true
            }
        }
    }
}
