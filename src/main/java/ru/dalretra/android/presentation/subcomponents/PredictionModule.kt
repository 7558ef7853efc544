/*
 * A stateless factory: each call builds a new PredictionInteractor from the repository, coroutine
 * context, event bus and both preference stores passed in. It returns the result as a
 * PredictionDataSource.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import reportconfig.NotificationPreferences
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource
import ru.dalretra.mobile.domain.interactor.prediction.PredictionInteractor
import ru.dalretra.mobile.domain.model.Repository

class PredictionModule {
    fun createPredictionInteractor(
        repository: Repository,
        dispatcher: CoroutineContext,
        eventService: EventBus,
        preferences: Preferences,
        notificationPreferences: NotificationPreferences
    ): PredictionDataSource {
        // Nothing is cached, so two calls give two separate interactors.
        return PredictionInteractor(
            repository,
            dispatcher,
            eventService,
            preferences,
            notificationPreferences
        )
    }
}
