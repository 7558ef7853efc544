/*
 * Lays out account rows as a sectioned list and works out the changes a table view needs, keyed by
 * ChangeType as delete, insert and update, when a group is collapsed, expanded or switched to
 * another filter. buildItems puts a header at the top of each group, then the group's rows, then a
 * filter switch or, for an empty group, a placeholder, and appends ungrouped rows last.
 * collapseGroup, expandGroup and applyFilter only pick rows from the list they are given, plus
 * copies of the header or switch with new state. The filter stored on a group's SwitchFilterItem
 * is what expandGroup and applyFilter read to tell which states are visible.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import app.budget.Instrument2.Data as Currency
import amount.Amount
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountDebtHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem.ExpandingState
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem.State
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem.GroupType
import ru.dalretra.mobile.domain.interactor.accounts.model.items.PlaceholderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.SwitchFilterItem
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

/**
 * defaultFilters gives a group's filter when buildItems receives none, and it decides which
 * accounts count toward a non-debt header total; defaultCurrency is the currency of every header
 * total.
 */
abstract class AccountsListBuilder(
    private val defaultFilters: Map<GroupType, AccountsFilter>,
    private val defaultCurrency: Currency
) {
    abstract fun getGroupType(item: AccountListItem): GroupType

    /**
     * Every non-header row of the group goes into DELETE, switch and placeholder included, so only
     * the header stays visible. The last header of the group is used, and if there is none the map
     * holds only DELETE.
     */
    fun collapseGroup(items: List<AccountListItem>, group: GroupType): Map<ChangeType, List<AccountListItem>> = mutableMapOf<ChangeType, List<AccountListItem>>().apply {
        val groupItems = items.filter { it.groupType == group }
        val header = groupItems.lastOrNull { it is AccountHeaderItem } as? AccountHeaderItem
        put(ChangeType.DELETE, groupItems.filterNot { it is AccountHeaderItem })
        // An already collapsed header is left out, so UPDATE appears only when the header really
        // changes.
        if (header != null && header.expandingState != ExpandingState.COLLAPSED) {
            put(ChangeType.UPDATE, listOf(header.copy(expandingState = ExpandingState.COLLAPSED)))
        }
    }

    fun expandGroup(items: List<AccountListItem>, group: GroupType): Map<ChangeType, List<AccountListItem>> =
        mutableMapOf<ChangeType, List<AccountListItem>>().apply {
            val filterItem = items.find { it.groupType == group && it is SwitchFilterItem } as? SwitchFilterItem
            // Null when the group has no switch item, which lets every row through the check
            // below.
            val states = filterItem?.currentFilter?.statesFor(group)
            val groupItems = items.filter { it.groupType == group }
            val header = groupItems.lastOrNull { it is AccountHeaderItem } as? AccountHeaderItem
            // Switch and placeholder rows always come back. Account and debt-header rows come back
            // only if their state is allowed, and once states is known, rows of any other type are
            // dropped. Example: if the filter's states lack ARCHIVED, an archived account stays
            // out of INSERT.
            put(ChangeType.INSERT, groupItems.filterNot { it is AccountHeaderItem }.filter {
                it is SwitchFilterItem || it is PlaceholderItem || states == null || (it as? AccountItem)?.state in states ||
                        (it as? AccountDebtHeaderItem)?.state in states
            })
            if (header != null && header.expandingState != ExpandingState.EXPANDED) {
                put(ChangeType.UPDATE, listOf(header.copy(expandingState = ExpandingState.EXPANDED)))
            }
        }

    /**
     * Returns the diff for moving a group from its current filter to filter; a group without a
     * switch item yields an empty map.
     */
    fun applyFilter(
        items: List<AccountListItem>,
        group: GroupType,
        filter: AccountsFilter
    ): Map<ChangeType, List<AccountListItem>> = hashMapOf<ChangeType, List<AccountListItem>>().also { result ->
        val filterItem = items.find { it.groupType == group && it is SwitchFilterItem } as? SwitchFilterItem ?: return result
        // Re-applying the current filter treats every state as shown, so only the hidden items get removed
        val prevStates: Set<State> =
            if (filterItem.currentFilter == filter) State.values().toSet() else filterItem.currentFilter.statesFor(group)
        val newStates = filter.statesFor(group)
        // Only the difference is touched: if the old filter shows states {A, B} and the new one
        // {B, C}, A rows are deleted, C rows inserted and B rows left in place.
        val statesToDelete = prevStates - newStates
        val statesToInsert = newStates - prevStates
        // Tallies the group's state-bearing rows that are not deleted; it sets hasVisibleItems on
        // the switch.
        var count = 0
        val toDelete = mutableListOf<AccountListItem>()
        val toInsert = mutableListOf<AccountListItem>()
        items.forEach { item ->
            if (item.groupType != group) {
                return@forEach
            }
            // Only account and debt-header rows carry a state; switch, placeholder and header rows
            // get null, so they are never deleted, inserted or counted.
            val state = when (item) {
                is AccountItem -> item.state
                is AccountDebtHeaderItem -> item.state
                else -> null
            }
            when {
                statesToDelete.contains(state) -> {
                    toDelete.add(item)
                }
                statesToInsert.contains(state) -> {
                    toInsert.add(item)
                    count++
                }
                state == null -> {}
                else -> {
                    count++
                }
            }
        }
        // The switch is reissued only when its filter or its visible flag changes, so re-applying
        // the same filter with the same outcome can return an empty map.
        if (filterItem.currentFilter != filter || filterItem.hasVisibleItems != (count > 0)) {
            result[ChangeType.UPDATE] = listOf(
                filterItem.copy(
                    currentFilter = filter,
                    hasVisibleItems = count > 0
                )
            )
        }
        // DELETE and INSERT keys appear only when they hold rows.
        if (toDelete.isNotEmpty()) {
            result[ChangeType.DELETE] = toDelete
        }
        if (toInsert.isNotEmpty()) {
            result[ChangeType.INSERT] = toInsert
        }
    }

    /**
     * Emits one block per entry of groups, in that order, then every NONE-group item. Rows keep
     * their input order inside a group, and no row is dropped because of expandingState or the
     * filter.
     */
    fun buildItems(
        items: Collection<AccountListItem>,
        groups: List<Pair<GroupType, ExpandingState>>,
        filters: Map<GroupType, AccountsFilter>
    ): List<AccountListItem> {
        val groupedItems = items.groupBy { it.groupType }
        val result = mutableListOf<AccountListItem>()
        for ((groupType, expandingState) in groups) {
            val groupAccountItems = groupedItems[groupType].orEmpty().toMutableList()
            // getValue throws NoSuchElementException when neither map has a filter for the group.
            val filter = filters[groupType] ?: defaultFilters.getValue(groupType)
            // addFilterItem skips empty groups and runs before the placeholder check, so an empty
            // group gets only a placeholder and a non-empty one never gets one.
            addFilterItem(groupAccountItems, filter, groupType)
            addEmptyItem(groupAccountItems, groupType)
            // Switch and placeholder rows add nothing to the totals, since only AccountItem
            // balances are summed.
            val (balance, available) = calculateTotals(groupType, groupAccountItems, defaultCurrency)
            val headerItem = AccountHeaderItem(groupType, null, balance, available, expandingState)
            result.add(headerItem)
            result.addAll(groupAccountItems)
        }
        for (item in items) {
            if (item.groupType == GroupType.NONE) {
                result.add(item)
            }
        }
        return result
    }

    private fun addEmptyItem(groupAccountItems: MutableList<AccountListItem>, groupType: GroupType) {
        if (groupAccountItems.isEmpty()) {
            groupAccountItems.add(PlaceholderItem(groupType))
        }
    }

    private fun addFilterItem(groupAccountItems: MutableList<AccountListItem>, filter: AccountsFilter, groupType: GroupType) {
        if (groupAccountItems.isEmpty()) {
            return
        }
        val switchFilters = collectFilters(groupAccountItems, groupType)
        if (switchFilters.size > 1) {
            val visibleStates = filter.statesFor(groupType)
            // Only AccountItem rows are checked for visibility here.
            val hasVisibleItems = groupAccountItems.any { it is AccountItem && it.state in visibleStates }
            groupAccountItems.add(SwitchFilterItem(groupType, filter, switchFilters, hasVisibleItems))
        }
    }

    /**
     * An ACCOUNT group always offers BALANCE and adds OFF_BALANCE only if some account is off
     * balance. Other groups always offer OFF_BALANCE. ARCHIVED is added for any group holding an
     * archived account. Example: an ACCOUNT group with neither kind gets just [BALANCE], so no
     * switch is shown.
     */
    private fun collectFilters(groupAccountItems: MutableList<AccountListItem>, groupType: GroupType): MutableList<AccountsFilter> {
        val switchFilters = mutableListOf<AccountsFilter>()
        if (groupType == GroupType.ACCOUNT) {
            switchFilters.add(AccountsFilter.BALANCE)
            if (groupAccountItems.any { it is AccountItem && it.state == State.OFF_BALANCE }) {
                switchFilters.add(AccountsFilter.OFF_BALANCE)
            }
        } else {
            switchFilters.add(AccountsFilter.OFF_BALANCE)
        }
        if (groupAccountItems.any { it is AccountItem && it.state == State.ARCHIVED }) {
            switchFilters.add(AccountsFilter.ARCHIVED)
        }
        return switchFilters
    }

    private fun calculateTotals(
        groupType: GroupType,
        groupAccountItems: List<AccountListItem>,
        currency: Currency
    ): Pair<Amount<Currency>, Amount<Currency>?> {
        return if (groupAccountItems.isNotEmpty()) {
            if (groupType == GroupType.DEBT) {
                var positiveSum = Decimal.ZERO
                var negativeSum = Decimal.ZERO
                groupAccountItems.forEach {
                    if (it is AccountItem) {
                        // Zero balances go to the second sum, and negative sums keep their sign.
                        // Example: balances +100, -30 and 0 give 100 and -30.
                        if (it.balanceMainCurrency.sum.signum() > 0) {
                            positiveSum += it.balanceMainCurrency.sum
                        } else {
                            negativeSum += it.balanceMainCurrency.sum
                        }
                    }
                }
                Amount(positiveSum, currency) to Amount(negativeSum, currency)
            } else {
                var sum = Decimal.ZERO
                // An account counts if the group's default filter allows its state or it is in
                // balance, so switching the group's filter leaves the header total unchanged.
                groupAccountItems.forEach { item ->
                    if (item is AccountItem &&
                        (item.state in defaultFilters.getValue(groupType).statesFor(groupType)
                        || item.isInBalance)) {
                        sum += item.balanceMainCurrency.sum
                    }
                }
                Amount(sum, currency) to null
            }
        } else {
            // Mirrors the non-empty shape: two zeros for DEBT, a zero and null for other groups.
            Amount(Decimal.ZERO, currency) to if (groupType == GroupType.DEBT) Amount(Decimal.ZERO, currency) else null
        }
    }
}
