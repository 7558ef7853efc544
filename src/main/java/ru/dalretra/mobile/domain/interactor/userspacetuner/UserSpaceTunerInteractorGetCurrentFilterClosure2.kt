/*
 * Suspend function object that builds the current tuner filter from the repository, a model-store
 * reader and an optional target, then overrides one flag.
 */
package ru.dalretra.mobile.domain.interactor.userspacetuner

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace.Target
import unnamed.AnalyticsUser
import unnamed.CurrentFilterBuilder
import unnamed.TunerFilter

internal class UserSpaceTunerInteractorGetCurrentFilterClosure2(
    private val interactor: UserSpaceTunerInteractor,
    private val target: Target?,
) : suspend (CoroutineScope) -> TunerFilter {

    override suspend fun invoke(scope: CoroutineScope): TunerFilter {
        val reader = AnalyticsUser(interactor.modelStore)
        // The copy replaces whatever showHidden the builder produced: it is true only when target
        // is null.
        return CurrentFilterBuilder(interactor.repository, reader, target).build().copy(
            showHidden = target == null,
        )
    }
}
