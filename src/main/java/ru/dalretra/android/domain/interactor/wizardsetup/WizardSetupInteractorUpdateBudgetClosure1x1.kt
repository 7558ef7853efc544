package ru.dalretra.android.domain.interactor.wizardsetup

import ru.dalretra.android.viper.domain.budget.BudgetService
import io.reactivex.Completable as e_2

internal class WizardSetupInteractorUpdateBudgetClosure1x1(
    private val interactor: WizardSetupInteractor
) : (List<BudgetService.BudgetVO>) -> e_2 {
    /**
     * The list goes through o_2.d before the update, and the result is returned unchanged.
     */
    override fun invoke(it: List<BudgetService.BudgetVO>): e_2 = interactor.budgetService.saveBudget(listOf(it))
}
