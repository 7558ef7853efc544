/*
 * Keeps the accounts list as three uid-keyed maps and turns its changes into table update batches
 * through the inherited SectionsController. allItems holds the raw account data. visibleItems
 * holds everything AccountsListBuilder builds from that data, such as headers, filter switches and
 * rows. rowItems holds what is left once collapsed groups and filters are applied. loadData must
 * run first, because it sets the two builders and the balance fields that every other method
 * reads; updateAccounts rebuilds all three maps and the balances, while switchFilter, expandGroup
 * and collapseGroup patch the maps with the builder's change sets and pass them to handleChanges.
 */
package ru.dalretra.mobile.domain.interactor.accounts.model

import amount.Amount
import app.budget.Instrument2
import app.accounts.view.AccountRowSection
import app.accounts.view.AccountSection
import app.accounts.view.AccountSectionValue
import app.accounts.view.BalanceReport
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.AccountsListBuilder
import ru.dalretra.mobile.domain.interactor.accounts.BalanceReportBuilder
import ru.dalretra.mobile.domain.interactor.accounts.BalanceVO
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountDebtHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AddAccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.PlaceholderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.SwitchFilterItem
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.SectionsController
import tableview.UpdateBatch

internal class AccountComparators : SectionsController<AccountListItem, AccountRowValue, AccountSectionValue, AccountRowSection, AccountSection>() {
    /**
     * Raw account items by uid; balances, reports and getSummary are computed only from this map.
     */
    private val allItems = HashMap<String?, AccountListItem>()
    /**
     * Every item the builder produced, including rows hidden by collapsing or filtering;
     * getOldItem and the saved expand and filter states read from here.
     */
    private val visibleItems = HashMap<String?, AccountListItem>()
    /**
     * Only the rows currently shown; diffs against this map decide what handleChanges receives.
     */
    private val rowItems = HashMap<String?, AccountListItem>()
    private lateinit var groupController: AccountsListBuilder
    private lateinit var balanceController: BalanceReportBuilder

    /**
     * Set by calculateBalance in loadData and updateAccounts; getSummary reads these, so one of
     * those calls must come first.
     */
    private lateinit var balance: Amount<Instrument2.Data>
    private lateinit var have: Amount<Instrument2.Data>
    private var debt: Amount<Instrument2.Data>? = null
    private lateinit var balanceReport: BalanceReport

    // Hides the rows of collapsed groups, then applies the current filter of each group
    private fun applyGroupChanges(after: List<AccountListItem>): List<AccountListItem> {
        // The loop walks the original list while deleting from a copy, so removals don't disturb
        // the iteration.
        val rowsList = after.toMutableList()
        for (item in after) {
            if (item is AccountHeaderItem && item.expandingState == AccountHeaderItem.ExpandingState.COLLAPSED) {
                val changes = groupController.collapseGroup(rowsList, item.type)
                changes[ChangeType.DELETE]?.forEach {
                    rowsList.remove(it)
                }
                changes[ChangeType.UPDATE]?.forEach {
                    visibleItems[it.uid] = it
                    rowItems[it.uid] = it
                }
            }
        }
        // Only switch items that survived collapsing get their filter applied, because this loop
        // walks the collapsed list.
        val viewsList = rowsList.toMutableList()
        for (item in rowsList) {
            if (item is SwitchFilterItem) {
                val changes = groupController.applyFilter(viewsList, item.group, item.currentFilter)
                changes[ChangeType.DELETE]?.forEach {
                    viewsList.remove(it)
                }
                changes[ChangeType.UPDATE]?.forEach {
                    visibleItems[it.uid] = it
                    rowItems[it.uid] = it
                }
            }
        }
        return viewsList
    }

    private fun findSwitchFilterItem(type: AccountListItem.GroupType): SwitchFilterItem? {
        // Switch items are stored under "SwitchFilterItem_" plus the group name, so a group
        // without that entry yields null.
        val value = visibleItems["SwitchFilterItem_${type.name}"]
        return if (value is SwitchFilterItem) value else null
    }

    override fun createRowModel(data: AccountListItem, value: AccountRowValue): AccountRowSection {
        return AccountRowSection(value, data)
    }

    override fun getRowValue(data: AccountListItem): AccountRowValue {
        return when (data) {
            is AccountHeaderItem -> AccountRowValue(AccountRowValue.RowType.HEADER, data.groupType)
            is AccountItem -> AccountRowValue(AccountRowValue.RowType.ITEM, data.groupType, data.debtType, data.state, data.type, data.title, data.id)
            is AccountDebtHeaderItem -> AccountRowValue(AccountRowValue.RowType.SUBHEADER, data.groupType, data.type, data.state)
            is SwitchFilterItem -> AccountRowValue(AccountRowValue.RowType.SWITCH_FILTER, data.groupType)
            is AddAccountItem -> AccountRowValue(AccountRowValue.RowType.ADD_ACCOUNT, data.groupType)
            is PlaceholderItem -> AccountRowValue(AccountRowValue.RowType.PLACEHOLDER, data.groupType)
            else -> TODO("Unknown item type $data")
        }
    }

    override fun getSectionValue(data: AccountListItem): AccountSectionValue {
        return groupController.getGroupType(data).let { AccountSectionValue(it) }
    }

    override fun createSection(value: AccountSectionValue): AccountSection {
        return AccountSection(value)
    }

    fun switchFilter(group: AccountListItem.GroupType, currentFilter: AccountsFilter): UpdateBatch? {
        val switchFilterItem = findSwitchFilterItem(group) ?: return null
        // Moves to the next filter and wraps at the end. For example, with filters [A, B, C] and
        // current C, (2 + 1) % 3 = 0 selects A. A current filter missing from the list gives index
        // -1 + 1 = 0, the first filter.
        val newFilter = switchFilterItem.availableFilters.let { it[(it.indexOf(currentFilter) + 1) % it.size] }
        // Works from visibleItems, which still holds rows the old filter hid, then patches
        // rowItems with the resulting deletes and inserts.
        val changes = groupController.applyFilter(visibleItems.values.toList(), group, newFilter)
        changes[ChangeType.DELETE]?.forEach {
            rowItems.remove(it.uid)
        }
        changes[ChangeType.INSERT]?.forEach {
            rowItems[it.uid] = it
        }
        changes[ChangeType.UPDATE]?.forEach {
            visibleItems[it.uid] = it
            rowItems[it.uid] = it
        }
        return handleChanges(changes)
    }

    fun updateAccounts(changedAccounts: Map<ChangeType, List<Any>>, newAccounts: List<AccountListItem>?): Pair<UpdateBatch, Boolean> {
        // Collects visible debt accounts, plus debt subheaders when newAccounts is empty, whose
        // uids are absent from newAccounts; these uids are dropped from allItems below. A null
        // newAccounts skips this step.
        val indexesToPreserve = if (newAccounts != null) {
            val debtItems = visibleItems.filterValues { (it is AccountItem && it.type == AccountItem.Type.DEBT) || (newAccounts.isEmpty() && it is AccountDebtHeaderItem) }
            debtItems.keys.toSet() - newAccounts.map { it.uid }.toSet()
        } else {
            emptySet()
        }
        val newIndexes = changedAccounts[ChangeType.INSERT].orEmpty()
        val updatedIndexes = changedAccounts[ChangeType.UPDATE].orEmpty()
        // Deletions may arrive as items or as bare uid strings; both become uids, and anything
        // else becomes null.
        val deletedIndexes = changedAccounts[ChangeType.DELETE].orEmpty()
            .map {
                when (it) {
                    is AccountListItem -> it.uid
                    is String -> it
                    else -> null
                }
            }
            .toSet()

        val changedItems = newIndexes + updatedIndexes
        // newAccounts entries are written after the other changes, so they replace any item with
        // the same uid.
        val indexesToRemove = newAccounts.orEmpty()

        allItems.keys.removeAll(indexesToPreserve)
        allItems.keys.removeAll(deletedIndexes)
        allItems.putAll(changedItems.filterIsInstance<AccountListItem>().map { it.uid to it })
        allItems.putAll(indexesToRemove.map { it.uid to it })

        // The current expand states and filters are passed into the rebuild, so they carry over
        // the refresh.
        val visibleGroupsList = visibleItems.values
            .filterIsInstance<AccountHeaderItem>()
            .map { it.type to it.expandingState }
        val defaultFilters = visibleItems.values
            .filterIsInstance<SwitchFilterItem>()
            .map { it.group to it.currentFilter }
            .toMap()

        val newItems = groupController.buildItems(allItems.values.toList(), visibleGroupsList, defaultFilters)
        val rowsItems = applyGroupChanges(newItems)
        // DELETE lists shown uids that are no longer rows. UPDATE lists new rows not equal to any
        // old row, which covers brand-new rows too. INSERT stays empty. For example, old rows a, b
        // and new rows b, c give DELETE a and UPDATE c when b is unchanged. applyGroupChanges has
        // already written its UPDATE items into rowItems, so those entries hold the new values
        // here.
        val updates = mapOf(
            ChangeType.DELETE to (rowItems.keys - rowsItems.map { it.uid }.toSet()).filterNotNull(),
            ChangeType.UPDATE to (rowsItems.toSet() - rowItems.values.toSet()).toList(),
            ChangeType.INSERT to emptyList<AccountListItem>()
        )
        // Runs before visibleItems is replaced, because getOldItem looks old items up there.
        val batch = handleChanges(updates)

        visibleItems.clear()
        visibleItems.putAll(newItems.map { it.uid to it })
        rowItems.clear()
        rowItems.putAll(rowsItems.map { it.uid to it })

        val balances = balanceController.calculateBalance(allItems.values)
        balance = balances.first
        have = balances.second
        debt = balances.third
        val currentBalanceReport = balanceController.buildReport(allItems.values)
        // True only when the rebuilt report is not equal to the stored one.
        val isChanged = currentBalanceReport != balanceReport
        balanceReport = currentBalanceReport
        return batch to isChanged
    }

    fun expandGroup(group: AccountListItem.GroupType): UpdateBatch {
        val changes = groupController.expandGroup(visibleItems.values.toList(), group)
        // changed becomes true only when a delete removed a present row or an insert added a
        // missing uid. UPDATE alone leaves it false and returns an empty batch, although the maps
        // are still updated.
        var changed = false
        changes[ChangeType.DELETE]?.forEach {
            if (rowItems.remove(it.uid) != null) {
                changed = true
            }
        }
        changes[ChangeType.INSERT]?.forEach {
            if (!rowItems.keys.contains(it.uid)) {
                rowItems[it.uid] = it
                changed = true
            }
        }
        changes[ChangeType.UPDATE]?.forEach {
            visibleItems[it.uid] = it
            rowItems[it.uid] = it
        }
        if (changed) {
            return handleChanges(changes)
        }
        return UpdateBatch()
    }

    fun collapseGroup(group: AccountListItem.GroupType): UpdateBatch {
        // Same bookkeeping as expandGroup, using the change set from collapseGroup.
        val changes = groupController.collapseGroup(visibleItems.values.toList(), group)
        var changed = false
        changes[ChangeType.DELETE]?.forEach {
            if (rowItems.remove(it.uid) != null) {
                changed = true
            }
        }
        changes[ChangeType.INSERT]?.forEach {
            if (!rowItems.keys.contains(it.uid)) {
                rowItems[it.uid] = it
                changed = true
            }
        }
        changes[ChangeType.UPDATE]?.forEach {
            visibleItems[it.uid] = it
            rowItems[it.uid] = it
        }
        if (changed) {
            return handleChanges(changes)
        }
        return UpdateBatch()
    }

    fun getSummary(): BalanceVO {
        val accounts = allItems.values.filterIsInstance<AccountItem>()

        // Counts non-debt accounts that are either not archived or archived but still in balance;
        // an archived account with isInBalance false is left out.
        val userAccountsCount = accounts
            .filter { it.type != AccountItem.Type.DEBT && (it.state != AccountItem.State.ARCHIVED || it.isInBalance) }
            .count()

        val balanceAccountsCount = accounts
            .filter { it.type != AccountItem.Type.DEBT && it.isInBalance }
            .count()

        // The debt value from calculateBalance is passed as available.
        return BalanceVO(
            balance = balance,
            have = have,
            available = debt,
            balanceReport = balanceReport,
            userAccountsCount = userAccountsCount,
            balanceAccountsCount = balanceAccountsCount
        )
    }

    fun getSections2(): List<ru.dalretra.mobile.domain.interactor.accounts.AccountSectionVO> {
        // Casts each inherited section and row back to the account types and copies the items into
        // the result.
        return sections
            .map { section ->
                section as AccountSection
                val type = (section.value as AccountSectionValue).type
                val items = section.rows.map { it.item as AccountListItem }
                ru.dalretra.mobile.domain.interactor.accounts.AccountSectionVO(
                    type,
                    items.toList()
                )
            }
    }

    fun loadData(dataList: List<AccountListItem>,
                 groupController: AccountsListBuilder,
                 defaultGroups: List<Pair<AccountListItem.GroupType, AccountHeaderItem.ExpandingState>>,
                 defaultFilters: Map<AccountListItem.GroupType, AccountsFilter>,
                 balanceController: BalanceReportBuilder) {
        this.groupController = groupController
        this.balanceController = balanceController
        // Maps and sections are appended to and never cleared here, so a second call keeps the
        // entries from the first.
        allItems.putAll(dataList.map { it.uid to it })
        groupController.buildItems(dataList, defaultGroups, defaultFilters).forEach {
            visibleItems[it.uid] = it
        }
        // Runs on HashMap values, whose order is not the builder's, which is why the rows are
        // sorted by AccountRowComparator below.
        applyGroupChanges(visibleItems.values.toList()).forEach {
            rowItems[it.uid] = it
        }

        val rowsList = rowItems.values.map { createRowModel(it, getRowValue(it)) }
        // LinkedHashMap keeps sections in the order in which their first sorted row appears.
        val groupsMap = LinkedHashMap<AccountSectionValue, MutableList<AccountRowSection>>()
        for (row in rowsList.sortedWith(AccountRowComparator())) {
            val sectionValue = getSectionValue(row.item)
            val rows = groupsMap.getOrPut(sectionValue) { mutableListOf() }
            rows.add(row)
        }
        for (groupSectionPair in groupsMap) {
            val groupSection = AccountSection(groupSectionPair.key)
            groupSection.rows.addAll(groupSectionPair.value)
            sections.add(groupSection)
        }

        // GroupComparator then orders the sections; a single section needs no sort.
        if (sections.size > 1) {
            sections.sortWith(GroupComparator())
        }

        val balances = balanceController.calculateBalance(allItems.values)
        balance = balances.first
        have = balances.second
        debt = balances.third
        balanceReport = balanceController.buildReport(allItems.values)
    }

    /**
     * Gives the inherited controller the new item for a change; data that is not an
     * AccountListItem gives null.
     */
    override fun getNewItem(data: Any?, changeType: ChangeType): AccountListItem? {
        return when (data) {
            is AccountListItem -> data
            else -> null
        }
    }

    /**
     * Old items come from visibleItems, keyed by the item's uid or by a bare uid string.
     */
    override fun getOldItem(data: Any?, changeType: ChangeType): AccountListItem? {
        return when (data) {
            is AccountListItem -> visibleItems[data.uid]
            is String -> visibleItems[data]
            else -> null
        }
    }
}
