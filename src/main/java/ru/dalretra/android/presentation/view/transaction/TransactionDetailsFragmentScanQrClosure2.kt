/*
 * Callback object whose invocation does nothing at all.
 */
package ru.dalretra.android.presentation.view.transaction

internal object TransactionDetailsFragmentScanQrClosure2 : () -> Unit {

    override fun invoke() {}
}
