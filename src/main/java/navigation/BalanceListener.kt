package navigation

import amount.Amount

/**
 * The host of the accounts page: told of the balances to show in its toolbar.
 */
interface BalanceListener {
    fun onBalanceChanged(balanceAssets: Amount<*>, balanceDebts: Amount<*>, balanceLiquid: Amount<*>?)
}
