package ru.dalretra.mobile.presentation.presenter.accounts

import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.android.presentation.subcomponents.AccountListSubcomponent
import ru.dalretra.mobile.domain.interactor.accounts.AccountSectionVO
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem.GroupType
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.domain.service.Book

/** The accounts screen's presenter, built by its subcomponent over the app's interactor. */
class AccountListPresenterTest {
    // No bank connections or plugins: their lists are empty.
    private inline fun <reified T> none() = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        when (method.returnType) { List::class.java -> emptyList<Any>(); Boolean::class.javaPrimitiveType -> false; else -> null }
    } as T

    @Suppress("UNCHECKED_CAST")
    private fun Map<String, List<Any?>>.accounts(call: String) =
        (getValue(call)[0] as List<AccountSectionVO>).flatMap { it.rows }.filterIsInstance<AccountItem>().map { it.id }.toSet()

    private val calls = mutableMapOf<String, List<Any?>>()

    // Kept here: the presenter holds its view weakly, as the screen holds itself.
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AccountsView::class.java)) { _, method, args ->
        calls[method.name] = args?.toList().orEmpty(); null
    } as AccountsView

    @Test
    fun theAccountsAreShownWithDepositsCollapsedUntilTheGroupIsExpanded() {
        val book = Book()
        book.account("cash", 100)
        book.account("card", 50, Account.Type.CARD)
        book.account("savings", 300, Account.Type.DEPOSIT)
        val component = AccountListSubcomponent(view, CoroutineScope(Dispatchers.Unconfined))
        val interactor = component.createAccountListInteractor(book.repository, PluginPreferences(book.preferences), none(), book.eventBus, Dispatchers.Unconfined, none())
        val presenter = component.createAccountListPresenter(interactor)

        presenter.onStart()
        assertEquals(setOf("cash", "card"), calls.accounts("showAccounts"))

        presenter.onGroupExpand(GroupType.DEPOSIT)
        assertEquals(setOf("cash", "card", "savings"), calls.accounts("showGroupedAccounts"))
    }
}
