/*
 * Holds a predicate over ModalBottomSheetValue as a singleton object, so each caller shares one
 * instance instead of a new lambda.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue

// Allows every sheet state change.
@OptIn(ExperimentalMaterialApi::class)
internal object RestoreSubscriptionScreenRestoreSubscriptionDialogScreenModalBottomSheetStateClosure :
    (ModalBottomSheetValue) -> Boolean {
    /**
     * The value of newValue is never read, and no sheet value, including Hidden, is ever refused.
     */
    override fun invoke(newValue: ModalBottomSheetValue): Boolean {
        return true
    }
}
