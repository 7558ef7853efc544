package ru.dalretra.mobile.domain.interactor.balancesettings

import delegates.weak as propertyDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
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

    var output: BalanceSettingsInteractorOutput? by propertyDelegate()

    /**
     * fetchBalanceToolbarSettings reads this key and setBalanceMode writes it, so renaming it
     * loses the stored mode.
     */
    private val toolbarModeKey = "toolbarHaveModeKey"

    override suspend fun fetchBalanceCurrencySettings(): BalanceCurrencySettings = withContext(backgroundContext) {
        fetchBalanceCurrencySettings(repository)
    }

    override suspend fun fetchBalanceAccounts(): BalanceAccountsVO = withContext(backgroundContext) {
        val context = ManagedObjectContext(repository)
        // Only accounts belonging to the current user are listed.
        val items = context.fetch(FetchRequest(Account::class, AccountPredicate(user = context.findUser().id),
                emptySet(), emptyList(), 0, 0))
                .map {
                    BalanceAccountsVO.AccountItem(id = it.id,
                            title = it.title,
                            type = it.type,
                            companyId = it.company?.id,
                            included = it.isInBalance)
                }
                .sortedWith(Comparator { lhs: BalanceAccountsVO.AccountItem, rhs: BalanceAccountsVO.AccountItem ->
                    when {
                        // Included accounts sort ahead of excluded ones. Within each group, order
                        // is by title using case-sensitive String.compareTo.
                        lhs.included && !rhs.included -> -1
                        !lhs.included && rhs.included -> 1
                        else -> lhs.title.compareTo(rhs.title)
                    }
                })
        BalanceAccountsVO(items)
    }

    override suspend fun fetchCurrencies(): Map<String, Amount>? = withContext(backgroundContext) {
        calculateCurrencies(repository)
    }

    override suspend fun includeAccountInBalance(account: BalanceAccountsVO.AccountItem) {
        withContext(backgroundContext) {
            setIncluded(repository, account)
        }
        // The toolbar is refetched only after the background write has finished, so it shows the
        // new inclusion. This is skipped when no output is attached.
        output?.let { it.showToolbarSettings(fetchBalanceToolbarSettings()) }
    }

    override suspend fun excludeAccountFromBalance(account: BalanceAccountsVO.AccountItem) {
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            // An id with no matching account leaves everything untouched, but save still runs.
            context.fetchObjectBy<Account>(account.id)?.let {
                it.isInBalance = false
            }
            context.save()
        }
        output?.let { it.showToolbarSettings(fetchBalanceToolbarSettings()) }
    }

    override suspend fun setMainCurrency(item: CurrencyVO) {
        withContext(backgroundContext) {
            saveBalanceCurrencySettings(repository, item, dalreTraAPI)
        }
        output?.let { it.showToolbarSettings(fetchBalanceToolbarSettings()) }
        // This runs after the save, so the listener receives the newly chosen main currency.
        output?.let { it.attachListener(fetchBalanceCurrencySettings()) }
    }

    override suspend fun fetchBalanceToolbarSettings(): BalanceToolbarSettingsVO = withContext(backgroundContext) {
        defaultBalanceToolbarSettings(repository, preferences, toolbarModeKey)
    }

    override suspend fun fetchMainCurrency(): BalanceCurrencySettings? = withContext(backgroundContext) {
        loadMainCurrency(repository)
    }

    override suspend fun setBalanceMode(mode: BalanceToolbarSettingsVO.BalanceMode) {
        withContext(backgroundContext) {
            saveBalanceMode(preferences, toolbarModeKey, mode)
        }
    }
}
