/*
 * Suspend function object that loads account presets through an AnalyticsUser built over the
 * interactor's model store, ignoring the scope argument.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountPresets
import unnamed.AnalyticsUser

internal class UserSpaceTunerInteractorGetAccountPresetsPresetsClosure(
    private val interactor: UserSpaceTunerInteractor,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = AccountPresets.load(AnalyticsUser(interactor.modelStore))
}
