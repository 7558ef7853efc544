/*
 * Turns lists of deleted, updated and inserted object ids into account changes applied to
 * AccountComparators. Ids are first narrowed to the ACCOUNT model. Updated and inserted ids are
 * loaded as items through one shared context, while deleted ids stay raw. It returns the sections,
 * the batch and, only when something changed, a fresh summary.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import tableview.UpdateBatch
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType

internal class UpdateAccountsBlock(
    private val repository: Repository,
    private val deleted: List<ManagedObjectId>,
    private val updated: List<ManagedObjectId>,
    private val balanceDate: PlatformDate,
    private val preferences: Preferences,
    private val inserted: List<ManagedObjectId>
) : (AccountComparators) -> Triple<List<AccountSectionVO>, UpdateBatch, BalanceVO?> {
    override fun invoke(comparators: AccountComparators) = applyAccountChanges(comparators)

    fun applyAccountChanges(
        comparators: AccountComparators
    ): Triple<List<AccountSectionVO>, UpdateBatch, BalanceVO?> {
        // A single context serves every load in this method, so all items come from the same
        // repository context.
        val objectContext = ManagedObjectContext(repository)
        // Deletions need only the raw id, so no item is loaded for them.
        val deleted = deleted
            .filter { it.model == Model.ACCOUNT }
            .map { it.id }
        val updated = updated
            .filter { it.model == Model.ACCOUNT }
            .map { it.id }
            .let { ids ->
                if (ids.isNotEmpty()) {
                    loadAccountItems(
                        context = objectContext,
                        date = balanceDate,
                        accountIds = ids,
                        preferences = preferences
                    )
                } else {
                    emptyList()
                }
            }
        // All updated items, DEBT ones included, go to loadDebtAccounts, and its result is later
        // handed to comparators as newAccounts.
        val savedItems = loadDebtAccounts(
            context = objectContext,
            date = balanceDate,
            accounts = updated
        )
        // Example: with three updated items of which one is DEBT, the UPDATE entry gets two items,
        // while all three were passed to loadDebtAccounts.
        val updatedItems = updated.filter { it.type != AccountItem.Type.DEBT }
        val inserted = inserted
            .filter { it.model == Model.ACCOUNT }
            .map { it.id }
            .let { ids ->
                if (ids.isNotEmpty()) {
                    loadAccountItems(
                        context = objectContext,
                        date = balanceDate,
                        accountIds = ids,
                        preferences = preferences
                    )
                } else {
                    emptyList()
                }
            }
        // The map always holds all three change types; an entry may be an empty list when nothing
        // of that kind arrived.
        val (batch, hasChanges) = comparators.updateAccounts(
            changedAccounts = mapOf(
                ChangeType.DELETE to deleted,
                ChangeType.UPDATE to updatedItems,
                ChangeType.INSERT to inserted
            ),
            newAccounts = savedItems
        )
        return Triple(
            comparators.getSections2(),
            batch,
            if (hasChanges) {
                comparators.getSummary()
            } else {
                null
            }
        )
    }
}
