/*
 * Contract for a named prediction source that stores notification settings and produces
 * predictions from a start date, with the reads going through Kotlin coroutine Continuations.
 */
package ru.dalretra.mobile.domain.interactor.prediction;

import kotlin.coroutines.Continuation;
import prediction.FreeMoneyNotificationState;
import ru.dalretra.mobile.platform.PlatformDate;

public interface PredictionDataSource {

    void setSettings(FreeMoneyNotificationState settings);

    Object getSettings(Continuation continuation);

    Object predict(PlatformDate startDate, boolean forceRefresh, Continuation continuation);

    String getName();
}
