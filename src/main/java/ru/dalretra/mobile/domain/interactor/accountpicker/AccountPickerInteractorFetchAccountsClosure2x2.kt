/*
 * Builds the entries for an account picker. It first reads the preset info through AnalyticsUser,
 * then fetches accounts with a default AccountFilter and maps each one to an AccountPickerItem or
 * drops it. Debt accounts are always dropped. Any other account is kept when other private
 * accounts are allowed, when the preset's id owns it, or when its id is already selected.
 */
package ru.dalretra.mobile.domain.interactor.accountpicker

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.entity.Account

import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountPickerItem
import unnamed.AnalyticsUser
import unnamed.Account2
import unnamed.EntityQuery
import unnamed.ValueHolder

internal class AccountPickerInteractorFetchAccountsClosure2x2(
    private val interactor: AccountPickerInteractor,
    private val shouldIncludeOtherPrivateAccounts: Boolean,
    private val selectedAccountIds: Collection<String>,
) : suspend (CoroutineScope) -> List<AccountPickerItem> {

    override suspend fun invoke(scope: CoroutineScope): List<AccountPickerItem> {
        val analyticsUser = AnalyticsUser(interactor.repository)
        // The preset info is read before the accounts because its id decides ownership for every
        // item.
        val presetInfo = analyticsUser.fetchPresetInfo()
        return analyticsUser.fetch(
            EntityQuery(
                classType = Account2::class,
                filter = AccountFilter(),
                emptySet(),
                emptyList(),
                0,
            )
        )
            .mapNotNull { item ->
                when {
                    // This check comes first in the when, so a debt account is dropped even if it
                    // is owned or selected.
                    item.type == Account.Type.DEBT -> null
                    // Example: with the flag false, an account owned by someone else whose id is
                    // in selectedAccountIds is still shown, with isReadOnly true.
                    shouldIncludeOtherPrivateAccounts ||
                        item.isOwnedBy(presetInfo.id) ||
                        item.id in selectedAccountIds -> AccountPickerItem(
                            id = item.id,
                            title = item.title,
                            accountType = item.type,
                            instrument = item.instrument?.id,
                            isReadOnly = !item.isOwnedBy(presetInfo.id),
                            isAsset = item.isAsset,
                            isPinned = item.isPinned,
                            balance = ValueHolder(
                                value = item.balance,
                                instrument = item.currency.id,
                            )
                        )

                    else -> null
                }
            }
    }
}
