/*
 * Wraps the adapter's refresh as a no-argument callback, so each invocation refreshes that one
 * adapter.
 */
package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.viper.modules.budget.adapters.EditRecyclerViewAdapter as BudgetAdapter

internal class BudgetViewOnCreateOnBindViewClosure2x1(private val adapter: BudgetAdapter) : () -> Unit {

    override fun invoke() {
        adapter.refresh()
    }

}
