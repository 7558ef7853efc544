package ru.dalretra.android.viper.modules.budget

import ru.dalretra.android.viper.domain.budget.BudgetService
import java.lang.ref.WeakReference

/**
 * Holds the view weakly, so a pending callback neither keeps it alive nor runs after it is
 * collected.
 */
internal class BudgetViewInjectClosure(private val weakSelf: WeakReference<BudgetView>) : (BudgetService.BudgetVO) -> Unit {

    /**
     * Does nothing when the view is gone or no listener is pending.
     */
    override fun invoke(budget: BudgetService.BudgetVO) {
        // the pending callback is cleared before it runs, so it fires only once
        weakSelf.get()?.let { it ->
            it.monthClickListener?.let { listener ->
                it.monthClickListener = null
                listener.invoke(budget)
            }
        }
    }

}
