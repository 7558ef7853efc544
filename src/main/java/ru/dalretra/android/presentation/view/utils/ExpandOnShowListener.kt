/*
 * A stateless listener that sets a BottomSheetDialog's design_bottom_sheet view to the expanded
 * state. ListOptionsDialog also calls onShow directly, after its first layout.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.dalretra.android.R

// Expands the bottom sheet once the dialog is shown
internal object ExpandOnShowListener : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // The cast throws for any other DialogInterface, including null.
        val bottomSheetDialog = di as BottomSheetDialog
        // If the sheet view is not found, the method returns and the state is left unchanged.
        val bottomSheetBehavior = BottomSheetBehavior.from(
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
        )
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
