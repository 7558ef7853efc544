package ru.dalretra.mobile.presentation.presenter.transaction

import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.android.presentation.subcomponents.TransactionDetailsComponent
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.platform.Decimal
import tags.SpreadTagService

/** The transaction details screen's presenter, built by its component over the app's interactor. */
class TransactionDetailsPresenterTest {
    private inline fun <reified T> unused() = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Test
    fun theDetailsShowTheStoredTransactionAndAnEditedCommentIsSaved() {
        val book = Book()
        val card = book.account("card", 1000)
        val transaction = book.transaction("t", day(3, 5), card, card, 250, 0, book.tag("food")).apply { payee = "Cafe" }
        val calls = mutableMapOf<String, List<Any?>>()
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TransactionView::class.java)) { _, method, args ->
            calls[method.name] = args?.toList().orEmpty(); null
        } as TransactionView
        val component = TransactionDetailsComponent(view, CoroutineScope(Dispatchers.Unconfined))
        // Receipts and transfers are not reached by a transaction without a QR code.
        val interactor = component.createInteractor(book.repository, book.reportPreferences, receipt.ReceiptService(unused()),
            Dispatchers.Unconfined, book.eventBus, SpreadTagService(ManagedObjectContextFactory(book.repository)), unused())
        val presenter = component.createPresenter(interactor)

        presenter.onTitleChanged("t")
        presenter.onRetry()
        val details = calls.getValue("showTransactionType").single() as TransactionDetails
        assertEquals(listOf<Any?>("t", Decimal(-250), "card"), listOf(details.id, details.sum.sum, details.account.title))

        presenter.onCommentChanged("lunch")
        assertEquals("lunch", transaction.comment)
    }
}
