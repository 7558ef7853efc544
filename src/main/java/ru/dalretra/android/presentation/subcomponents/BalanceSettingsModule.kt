/*
 * Builds the balance-settings interactor and presenter and wires them to each other and to the
 * screen's view. The caller makes the interactor first and then passes it to the presenter
 * factory. The presenter runs its work in the module's scope, and the interactor reports back
 * through its output, which the presenter factory sets to the new presenter.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceSettingsInteractor
import ru.dalretra.mobile.domain.interactor.balancesettings.BalanceSettingsInteractorInput
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsPresenter2
import ru.dalretra.mobile.presentation.presenter.balancesettings.BalanceSettingsView

class BalanceSettingsModule(
    private val view: BalanceSettingsView,
    private val scope: CoroutineScope
) {

    /**
     * Each call returns a new interactor, and the background context is handed straight to it.
     */
    fun createBalanceSettingsInteractor(
        repository: Repository,
        preferences: Preferences,
        dalreTraAPI: DalreTraAPI,
        backgroundContext: CoroutineContext,
    ): BalanceSettingsInteractor =
        BalanceSettingsInteractor(repository, preferences, dalreTraAPI, backgroundContext)

    fun createBalanceSettingsPresenter(interactor: BalanceSettingsInteractor): BalanceSettingsPresenter2 =
        BalanceSettingsPresenter(
            interactor = interactor,
            scope = scope
        ).apply {
            // The view and the interactor's output are both set inside apply, so both links exist
            // before the presenter is returned to the caller.
            this.view = this@BalanceSettingsModule.view
            (interactor as? BalanceSettingsInteractor)?.output = this
        }
}
