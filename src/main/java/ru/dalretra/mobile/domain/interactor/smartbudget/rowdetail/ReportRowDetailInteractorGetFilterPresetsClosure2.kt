/*
 * Builds the filter presets for a budget row from a new ManagedObjectContext over the repository.
 * The result holds the current user's id, two account id sets and the tag ids for the row.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.rowdetail

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.service.budget.BudgetRow

internal class ReportRowDetailInteractorGetFilterPresetsClosure2(
    private val repository: Repository,
    private val tag: BudgetRow.Type.Tag?,
    private val instrument: String?,
) : suspend (CoroutineScope) -> ReportRowDetailInteractor.FilterPresets {
    override suspend fun invoke(scope: CoroutineScope): ReportRowDetailInteractor.FilterPresets {
        val managedObjectContext = ManagedObjectContext(repository)
        val userID = managedObjectContext.user.id

        // One unfiltered account fetch feeds both account sets. The two sets never overlap, and
        // together they cover every account whose instrument matches, or every account when
        // instrument is null.
        val allAccounts = managedObjectContext.fetch(
            FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0)
        )

        // An account joins the preset only if it matches the user id, is in balance, and has the
        // given instrument; a null instrument admits any instrument.
        val presetAccounts = allAccounts
            .filter {
                it.matchesUserId(userID) && it.isInBalance &&
                    (instrument == null || it.instrument.id == instrument)
            }
            .map { it.id }
            .toSet()

        // Accounts outside the preset (foreign or off-balance) that still match the instrument
        val allAccountsFilter = allAccounts
            .filterNot { it.matchesUserId(userID) && it.isInBalance || instrument != null && it.instrument.id != instrument }
            .map { it.id }
            .toSet()

        // There are three cases. No tag gives an empty set, and a tag without tagId gives a set
        // holding just null. Otherwise the set holds the tag and its direct children: for tagId
        // "a" it holds "a" plus each tag whose parent id is "a".
        val presetTags: Set<String?> = if (tag == null) emptySet() else if (tag.tagId == null) setOf(null) else {
            managedObjectContext.fetch(
                FetchRequest(Tag2::class, null, setOf(Tag2.parentAccessor), emptyList(), 0, 0)
            )
                .filter { it.id == tag.tagId || it.parent?.id == tag.tagId }
                .map { it.id }
                .toMutableSet()
        }

        return ReportRowDetailInteractor.FilterPresets(
            userID,
            presetAccounts,
            allAccountsFilter,
            presetTags,
        )
    }
}
