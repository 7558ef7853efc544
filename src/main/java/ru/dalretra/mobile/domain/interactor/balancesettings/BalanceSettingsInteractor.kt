/*
 * Loads and changes balance settings: which accounts count toward the balance, the user's main
 * currency, and the toolbar balance mode kept in preferences. Every data method runs its work on
 * backgroundContext, mostly by handing a closure object to withContext. Writes build a
 * ManagedObjectContext over the repository, change entities and save. After each account or
 * currency change, toolbar settings are recomputed through resetBalanceSettings and pushed to the
 * output view when one is set.
 */
package ru.dalretra.mobile.domain.interactor.balancesettings

import delegates.weak as propertyDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import app.budget.Instrument2
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate

class BalanceSettingsInteractor(private val repository: Repository,
                                private val preferences: Preferences,
                                private val dalreTraAPI: DalreTraAPI,
                                private val backgroundContext: CoroutineContext) : BalanceSettingsInteractorInput {

    /**
     * The output view may be null, so each push to it goes through ?.let and is skipped when no
     * view is attached.
     */
    var output: BalanceSettingsView? by propertyDelegate()

    /**
     * resetBalanceSettings reads this key and setBalanceMode writes it, so renaming it
     * loses the stored mode.
     */
    private val toolbarModeKey = "toolbarHaveModeKey"

    override suspend fun loadBalanceSettings(): BalanceCurrencySettings =
        withContext(backgroundContext, BalanceSettingsInteractorFetchBalanceCurrencySettingsClosure2(repository))

    override suspend fun loadBalanceModes(): BalanceAccountsVO = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        // Fetches the accounts matching the current user's id; the remaining FetchRequest
        // arguments are passed as empty collections and zeros.
        val items = context.fetch(FetchRequest(Account::class, AccountPredicate(userId = context.user.id),
                emptySet(), emptyList(), 0, 0))
                .map {
                    BalanceAccountsVO.Account(id = it.id,
                            title = it.title,
                            type = it.type,
                            company = it.company?.id,
                            isIncluded = it.isInBalance)
                }
                .sortedWith(Comparator { lhs: BalanceAccountsVO.Account, rhs: BalanceAccountsVO.Account ->
                    when {
                        // Included accounts sort before excluded ones, and titles order each
                        // group: an included "Wallet" comes before an excluded "Bank", and an
                        // excluded "Bank" comes before an excluded "Cash".
                        lhs.isIncluded && !rhs.isIncluded -> -1
                        !lhs.isIncluded && rhs.isIncluded -> 1
                        else -> lhs.title.compareTo(rhs.title)
                    }
                })
        BalanceAccountsVO(items)
    }

    override suspend fun loadBalanceState(): List<CurrencyVO> =
        withContext(backgroundContext, BalanceSettingsInteractorFetchCurrenciesClosure2(repository))

    override suspend fun addBalanceItem(account: BalanceAccountsVO.Account) {
        withContext(backgroundContext, BalanceSettingsInteractorIncludeAccountInBalanceClosure2(repository, account))
        output?.let { it.showToolbarSettings(resetBalanceSettings()) }
    }

    override suspend fun removeBalanceItem(account: BalanceAccountsVO.Account) {
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            // When no account has this id, nothing is changed, but save still runs and the toolbar
            // is still refreshed.
            context.fetch(FetchRequest.byId<Account>(account.id)).firstOrNull()?.let {
                it.isInBalance = false
            }
            context.save()
        }
        output?.let { it.showToolbarSettings(resetBalanceSettings()) }
    }

    override suspend fun updateBalanceItem(item: CurrencyVO) {
        withContext(backgroundContext) {
            saveBalanceCurrencySettings(repository, item, dalreTraAPI)
        }
        // Toolbar settings are refreshed first, then the view gets freshly loaded currency
        // settings, so both reflect the main currency saved just before.
        output?.let { it.showToolbarSettings(resetBalanceSettings()) }
        output?.let { it.attachListener(loadBalanceSettings()) }
    }

    override suspend fun resetBalanceSettings(): BalanceToolbarSettingsVO = withContext(
        backgroundContext,
        BalanceSettingsInteractorFetchBalanceToolbarSettingsClosure2(repository, preferences, toolbarModeKey)
    )

    override suspend fun loadToolbarSettings(): CurrencyVO =
        withContext(backgroundContext, BalanceSettingsInteractorFetchMainCurrencyClosure2(repository))

    override suspend fun setBalanceMode(mode: BalanceToolbarSettingsVO.BalanceMode) {
        withContext(backgroundContext, BalanceSettingsInteractorSetBalanceModeClosure2(preferences, toolbarModeKey, mode))
    }
}

/**
 * Makes the chosen currency the user's main currency, then syncs so the server has it too.
 */
private fun saveBalanceCurrencySettings(repository: Repository, item: CurrencyVO, dalreTraAPI: DalreTraAPI) {
    val context = ManagedObjectContext(repository)
    // An unknown currency id returns early, so the user's currency is left unchanged and neither
    // save nor sync runs.
    val instrument = context.fetch(FetchRequest.byId<Instrument2>(item.id)).firstOrNull() ?: return
    context.user.currency = instrument
    context.save()
    // Sync is called only after save returns, so it runs once the new main currency is already
    // stored locally.
    dalreTraAPI.sync()
}
