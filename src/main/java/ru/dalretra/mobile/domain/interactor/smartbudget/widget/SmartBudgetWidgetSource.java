/*
 * Fetches SmartBudgetWidgetVO through a Continuation and also offers dispose.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget.widget;

import kotlin.coroutines.Continuation;

public interface SmartBudgetWidgetSource {
    void dispose();
    Object getWidgetData(Continuation<? super SmartBudgetWidgetVO> continuation);
}
