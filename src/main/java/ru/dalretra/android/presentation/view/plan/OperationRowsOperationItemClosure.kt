/*
 * A no-argument callback whose invoke does nothing.
 */
package ru.dalretra.android.presentation.view.plan

internal object OperationRowsOperationItemClosure : () -> Unit {
    override fun invoke() {
    }
}
