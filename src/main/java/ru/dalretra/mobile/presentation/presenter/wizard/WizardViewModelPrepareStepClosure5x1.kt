/*
 * Predicate for flow operators such as first that accepts any connection view state except null,
 * whatever its contents.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState

class WizardViewModelPrepareStepClosure5x1 : suspend (WizardConnectionViewState?) -> Boolean {
    override suspend fun invoke(connectionViewState: WizardConnectionViewState?): Boolean = connectionViewState != null
}
