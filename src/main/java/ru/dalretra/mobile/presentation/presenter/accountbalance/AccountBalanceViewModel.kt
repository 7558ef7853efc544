/*
 * Holds one account balance for a screen. onCreate loads it by id into a state flow, the three
 * update methods replace it with the copy the interactor returns, and saveAccountBalance sends it
 * for recalculation and then raises a saved flag. Both flows are exposed through wrapStateFlow.
 * The update and save methods do nothing while account.value is still null, as before the load
 * finishes.
 */
package ru.dalretra.mobile.presentation.presenter.accountbalance

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceInteractor2
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceVO
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.wrapStateFlow

class AccountBalanceViewModel(
    private val interactor: AccountBalanceInteractor2,
    private val lifecycleScope: CoroutineScope
) {
    /**
     * Null until loadBalance returns; every update and save reads the current value from here.
     */
    private val mutableAccount = MutableStateFlow<AccountBalanceVO?>(null)
    val account = mutableAccount.wrapStateFlow()
    private var currentAccountId: String? = null

    private val mutableSaved = MutableStateFlow(false)
    val saved = mutableSaved.wrapStateFlow()

    fun onCreate(accountId: String) {
        currentAccountId = accountId
        lifecycleScope.launch {
            mutableAccount.value = interactor.loadBalance(accountId)
        }
    }

    fun saveAccountBalance() {
        // The account is captured when this is called, so edits made while recalculation runs are
        // not part of this save.
        account.value?.let {
            lifecycleScope.launch {
                interactor.recalculateBalance(it)
                // Set only after recalculateBalance returns without throwing.
                mutableSaved.value = true
            }
        }
    }

    fun updateBalance(balance: Decimal) {
        account.value?.let {
            // Runs synchronously on the caller's thread, unlike load and save, which launch
            // coroutines.
            mutableAccount.value = interactor.decreaseBalance(it, balance)
        }
    }

    fun updateAvailable(available: Decimal) {
        account.value?.let {
            mutableAccount.value = interactor.increaseBalance(it, available)
        }
    }

    fun updateCreditLimit(creditLimit: Decimal) {
        account.value?.let {
            mutableAccount.value = interactor.setBalance(it, creditLimit)
        }
    }
}
