/*
 * Layout callback for one option row: when the row is the selected product, it writes a float
 * derived from the row's coordinates into selectedRowPosition.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x1x1x1(
    private val index: Int,
    private val selectedProduct: Int,
    private val selectedRowPosition: MutableState<Float>
) : (LayoutCoordinates) -> Unit {
    override operator fun invoke(it: LayoutCoordinates) {
        // Other rows return without writing, so the state holds only the selected row's value.
        if (index == selectedProduct) {
            selectedRowPosition.value = x.f_2.m(androidx.compose.ui.layout.l_2.e(it))
        }
    }
}
