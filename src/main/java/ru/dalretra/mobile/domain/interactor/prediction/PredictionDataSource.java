package ru.dalretra.mobile.domain.interactor.prediction;

import kotlin.coroutines.Continuation;
import predictions.FreeMoneyNotificationState;
import ru.dalretra.mobile.platform.PlatformDate;

public interface PredictionDataSource {

    void setListener(FreeMoneyNotificationState listener);

    Object loadPredictions(Continuation continuation);

    /**
     * The flag tells the fetch whether predictions were already present before this call.
     */
    Object fetchPredictions(PlatformDate platformDate, boolean hadExistingPredictions, Continuation continuation);

    String getName();
}
