/*
 * Records the vertical position of the product row whose index matches the selected product when
 * Compose lays that row out. The value goes into a MutableState, which the scroll code later reads
 * back through getSelectedRowPosition.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x1x1x1(
    private val index: Int,
    private val selectedProduct: Int,
    private val selectedRowPosition: MutableState<Float>
) : (LayoutCoordinates) -> Unit {
    override operator fun invoke(coordinates: LayoutCoordinates) {
        onRowPositioned(coordinates)
    }
    
    // Remembers where the selected row was laid out so the screen can scroll to it later
    fun onRowPositioned(coordinates: LayoutCoordinates) {
        // Rows other than the selected one return without writing, so the shared state keeps the
        // selected row's offset.
        if (index == selectedProduct) {
            setSelectedRowPosition(
                result = selectedRowPosition,
                position = coordinates.positionInParent().y
            )
        }
    }
}
