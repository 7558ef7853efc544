package ru.dalretra.mobile.presentation.presenter.transaction

import amount.Amount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsOutput
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase
import ru.dalretra.mobile.util.Either

/**
 * The transaction details screen: loads the transaction on each start, shows its receipt when it
 * has a QR code, offers spreading its category over its merchant, and saves the comment, the
 * scanned QR code, the receipt's removal and the deletion.
 */
class TransactionDetailsPresenter(
    private val interactor: TransactionDetailsUseCase,
    private val scope: CoroutineScope,
) : TransactionPresenter, TransactionDetailsOutput {

    var view: TransactionView? = null

    private var transactionId: String? = null

    /** The screen names the transaction it shows. */
    override fun onTitleChanged(newName: String) {
        transactionId = newName
    }

    override fun onRetry() {
        val id = transactionId ?: return
        scope.launch {
            val details = interactor.loadDetails(id)
            if (details == null) {
                // The transaction is gone: the screen closes.
                view?.showLoading()
                return@launch
            }
            view?.showTransactionType(details)
            val qrCode = details.qrCode
            if (qrCode.isNullOrEmpty()) {
                view?.showTags(null)
            } else {
                view?.close()
                when (val receipt = interactor.loadReceipt(qrCode)) {
                    is Either.Right -> view?.showTags(receipt.value.items.orEmpty())
                    is Either.Left -> view?.showTags(emptyList<Any>())
                }
                view?.showSaveSuccess()
            }
            interactor.spreadingSuggestion(id)?.let { (merchant, tags) -> view?.showSuggestions(merchant, tags) }
        }
    }

    override fun onCommentChanged(comment: String?) {
        val id = transactionId ?: return
        scope.launch { interactor.saveComment(id, comment) }
    }

    /** The category is changed in the editor. */
    override fun onSwap() {
        transactionId?.let { view?.showAccount(it) }
    }

    /** Edit. */
    override fun onCancel() {
        transactionId?.let { view?.showAccount(it) }
    }

    /** Split. */
    override fun onSave() {
        transactionId?.let { view?.showComment(it) }
    }

    override fun onDelete() {
        val id = transactionId ?: return
        scope.launch { interactor.delete(id) }
    }

    /** The receipt is removed: its QR code is cleared. */
    override fun onTrendClicked() {
        val id = transactionId ?: return
        scope.launch {
            interactor.attachQrCode(id, null)
            onRetry()
        }
    }

    /** A scanned QR code is stored on the transaction. */
    override fun onAccountChanged(account: String?) {
        val id = transactionId ?: return
        scope.launch {
            interactor.attachQrCode(id, account)
            onRetry()
        }
    }

    /** The category is spread over the merchant's transactions. */
    override fun onOpenSuggestions() {
        val id = transactionId ?: return
        scope.launch { interactor.spreadTags(id) }
    }

    /** The receipt screen came back with its items: the details load again. */
    override fun onTagsChanged(tags: List<*>?) {
        onRetry()
    }

    /** The trend chart's budget slider: nothing is shown for it yet. */
    override fun onCategorySelected(amount: Amount<*>?) {
    }

    override fun onTransactionChanged() {
        onRetry()
    }
}
