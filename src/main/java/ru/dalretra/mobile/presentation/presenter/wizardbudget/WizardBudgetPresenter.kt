/*
 * Drives the budget wizard screen: each handler launches a coroutine on the UI context, calls the
 * interactor and hands the result to the view. The view may be null, so every view call is a safe
 * call.
 */
package ru.dalretra.mobile.presentation.presenter.wizardbudget

import i.a.a.c.b
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.wizardbudget.BudgetCategory
import ru.dalretra.mobile.domain.interactor.wizardbudget.WizardBudgetInteractor2
import kotlin.coroutines.CoroutineContext

class WizardBudgetPresenter(
    private val interactor: WizardBudgetInteractor2,
    private val uiContext: CoroutineContext
) : WizardBudgetPresenterInput {
    var view: WizardBudgetViewInput? by b()

    override fun onLoad() {
        GlobalScope.launch(uiContext) {
            // Categories are loaded only while a view is attached
            view?.setBudgetCategories(interactor.loadCategories())
        }
    }

    override fun onNextClick(budget: List<BudgetCategory>) {
        GlobalScope.launch(uiContext) {
            interactor.saveBudget(budget)
            // Close runs only after saveBudget returns, so a save that throws leaves the screen
            // open.
            view?.close()
        }
    }

    override fun checkBudgetAvailability() {
        GlobalScope.launch(uiContext) {
            view?.setBudgetAvailable(interactor.isBudgetAvailable())
        }
    }
}
