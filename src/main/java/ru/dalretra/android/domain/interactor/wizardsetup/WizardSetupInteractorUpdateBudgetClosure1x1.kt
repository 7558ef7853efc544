package ru.dalretra.android.domain.interactor.wizardsetup

import kotlin.collections.o_2
import sb.e_2

internal class WizardSetupInteractorUpdateBudgetClosure1x1(
    private val interactor: WizardSetupInteractor
) : (List<*>) -> e_2 {
    /**
     * The list goes through o_2.d before the update, and the result is returned unchanged.
     */
    override fun invoke(it: List<*>): e_2 = interactor.budgetService.update(o_2.d(it))
}
