package ru.dalretra.mobile.domain.interactor.accounts

import amount.Amount
import app.budget.Instrument2
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem.ExpandingState
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem.GroupType
import ru.dalretra.mobile.domain.interactor.accounts.model.items.PlaceholderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.SwitchFilterItem
import ru.dalretra.mobile.platform.Decimal

class AccountsListBuilderTest {
    private val rub = Instrument2.Data("RUB", "RUB", "₽")
    private val builder = object : AccountsListBuilder(GroupType.values().associateWith { AccountsFilter.BALANCE }, rub) {
        override fun getGroupType(item: AccountListItem) = item.groupType
    }

    private fun account(id: String, type: AccountItem.Type, sum: Int, state: AccountItem.State = AccountItem.State.BALANCE) =
        Amount(Decimal(sum), rub).let { AccountItem(type, id, id, it, it, state = state, isInBalance = state == AccountItem.State.BALANCE) }

    private fun AccountHeaderItem.totals() = balanceDebit?.sum?.toInt() to balanceCredit?.sum?.toInt()

    @Test
    fun `accounts are grouped under headers whose totals count only balance accounts, debts split by sign`() {
        val cash = account("cash", AccountItem.Type.CASH, 100)
        val card = account("card", AccountItem.Type.CARD, 50)
        val hidden = account("hidden", AccountItem.Type.CARD, 30, AccountItem.State.OFF_BALANCE)
        val lent = account("lent", AccountItem.Type.DEBT, 20)
        val owed = account("owed", AccountItem.Type.DEBT, -70)
        val groups = listOf(GroupType.ACCOUNT, GroupType.DEBT, GroupType.DEPOSIT).map { it to ExpandingState.EXPANDED }

        val items = builder.buildItems(listOf(cash, card, hidden, lent, owed), groups, emptyMap())

        val headers = items.filterIsInstance<AccountHeaderItem>()
        assertEquals(listOf(GroupType.ACCOUNT, GroupType.DEBT, GroupType.DEPOSIT), headers.map { it.type })
        assertEquals(150 to null, headers[0].totals())
        assertEquals(20 to -70, headers[1].totals())
        assertEquals(0 to null, headers[2].totals())
        // The account group gets a filter switch since one account is off balance; the empty deposit group a placeholder.
        assertEquals(listOf(headers[0], cash, card, hidden), items.subList(0, 4))
        assertEquals(listOf(AccountsFilter.BALANCE, AccountsFilter.OFF_BALANCE), (items[4] as SwitchFilterItem).availableFilters)
        assertEquals(PlaceholderItem(GroupType.DEPOSIT), items.last())
    }
}
