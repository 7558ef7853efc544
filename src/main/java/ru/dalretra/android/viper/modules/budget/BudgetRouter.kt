/*
 * Turns budget callbacks into navigation: a selection is handed to the injected settings delegate,
 * and an action opens a history screen for the row's filter as a modal fragment.
 */
package ru.dalretra.android.viper.modules.budget

import androidx.fragment.app.FragmentActivity
import predicate.Predicate
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.tagreport.TagHistoryFragment
import ru.dalretra.android.viper.domain.budget.BudgetService

class BudgetRouter(
        private val activity: FragmentActivity,
        private val settingsDelegate: (BudgetService.BudgetVO) -> Unit
) : BudgetCallback {

    override fun onBudgetSelected(budget: BudgetService.BudgetVO) {
        settingsDelegate.invoke(budget)
    }

    override fun onBudgetAction(budget: BudgetService.BudgetVO, filter: Predicate) {
        val historyFragment = TagHistoryFragment(filter, budget.title)
        // The fragment is added over the current content in modal_frame and put on the back stack,
        // so Back removes it and reveals the screen below.
        activity.supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit)
            add(R.id.modal_frame, historyFragment)
            addToBackStack(null)
        }.commit()
    }

}
