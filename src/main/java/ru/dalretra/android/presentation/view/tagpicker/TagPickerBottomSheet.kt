/*
 * Shows the tag picker in a bottom-sheet dialog whose content frame holds a stack of child
 * fragments. newInstance stores transaction ids in the arguments. onViewCreated reads them back
 * and puts a TagPickerFragment into the frame through showTagFragment. When the dialog is shown,
 * the sheet is stretched to full height. A back press goes first to the current child, then pops
 * the child back stack, and dismisses the dialog only when that stack is empty.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment

class TagPickerBottomSheet : BottomSheetDialogFragment(), TagPickerCallback {

    companion object {
        /**
         * Key for the id array; onViewCreated reads it with the same literal string, so both must
         * change together.
         */
        private const val ARGS_TRANSACTIONS = "transactionIds"

        @JvmStatic
        fun newInstance(
            transactionIds: Set<String>
        ): TagPickerBottomSheet {
            return TagPickerBottomSheet().also {
                val args = Bundle()
                args.putStringArray(ARGS_TRANSACTIONS, transactionIds.toTypedArray())
                it.arguments = args
            }
        }

        /**
         * Runs from the show listener, after the dialog's views exist; the cast relies on the
         * dialog built in onCreateDialog.
         */
        private fun expandBottomSheet(sheet: TagPickerBottomSheet, di: DialogInterface) {
            val d = di as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) ?: return
            val behavior = BottomSheetBehavior.from(bottomSheet)
            sheet.setFullHeight(bottomSheet)
            behavior.state = 3
            // With skipCollapsed set, hiding the sheet does not stop in the collapsed state.
            behavior.skipCollapsed = true
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = object :
            BottomSheetDialog(requireContext(), R.style.BlueTheme_BottomSheetDialog) {
            override fun onBackPressed() {
                val currentFragment: BaseZenFragment? =
                    childFragmentManager.findFragmentById(R.id.content_frame) as? BaseZenFragment
                // A child that reports the back press as handled ends processing here;
                // TagPickerFragment always reports false after notifying its listener.
                if (currentFragment?.isBackHandled() == true) {
                    return
                }
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                } else
                    dismiss()
            }
        }
        bottomSheetDialog.setOnShowListener { di: DialogInterface -> expandBottomSheet(this@TagPickerBottomSheet, di) }
        return bottomSheetDialog
    }

    /**
     * Closes the picker by sending a back press to the host activity, not to this dialog.
     */
    override fun onConfirm() {
        activity?.onBackPressed()
    }

    /**
     * The fragment's class name serves as both its tag and its back stack name, so at most one
     * fragment of each class is shown; a second request for the same class does nothing.
     */
    fun showTagFragment(fragment: BaseZenFragment) {
        // When children already exist, the new one replaces the current one with a slide and can
        // be popped by back; the very first one is added without a back stack entry, so back then
        // dismisses.
        if (!childFragmentManager.fragments.isEmpty()
            && null == childFragmentManager.findFragmentByTag(fragment.javaClass.name)
        ) {
            childFragmentManager.beginTransaction().setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            ).replace(R.id.content_frame, fragment, fragment.javaClass.name).addToBackStack(fragment.javaClass.name).commit()
        } else if (null == childFragmentManager.findFragmentByTag(fragment.javaClass.name)) {
            childFragmentManager.beginTransaction().add(R.id.content_frame, fragment, fragment.javaClass.name).commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentFrame =
            view.findViewById<View>(R.id.content_frame)
        setFullHeight(contentFrame)
        // The arguments come from newInstance; without them the ids lookup throws.
        showTagFragment(
            TagPickerFragment.newInstanceForTransactions(
                requireArguments().getStringArray("transactionIds")!!
            )
        )
    }

    private fun setFullHeight(view: View) {
        val layoutParams = view.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = layoutParams
    }
}
