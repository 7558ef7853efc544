/*
 * Function reference bound to a view model that turns a raw QR string into a launched presenter
 * job.
 */
package ru.dalretra.mobile.presentation.presenter.transaction

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/**
 * Передаёт отсканированный QR-код чека в [TransactionDetailsPresenter].
 */
internal class TransactionDetailsViewModelOnScanReceiptQRCodeClickedClosure(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(rawQrCode: String) {
        // The bound receiver must be a TransactionDetailsViewModel, or the cast throws.
        val viewModel = receiver as TransactionDetailsViewModel
        val presenter = viewModel.presenter
        // launch returns at once, and the QR handling runs later in the presenter's scope.
        presenter.scope.launch(block = TransactionDetailsPresenterOnQRScannedClosure(presenter, rawQrCode))
    }
}
