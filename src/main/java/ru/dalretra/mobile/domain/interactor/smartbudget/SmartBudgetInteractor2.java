/*
 * Budget interactor whose getBudget yields a SmartBudgetVO through a Continuation, while
 * setPeriod, refresh, reset and dispose are plain synchronous calls.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget;

import kotlin.coroutines.Continuation;

/**
 * Интерактор бюджета
 */
public interface SmartBudgetInteractor2 {
    Object getBudget(Continuation<? super SmartBudgetVO> continuation);

    Object updateBalanceMode(SmartBudgetBalanceMode balanceMode, Continuation continuation);

    void setPeriod(SmartBudgetPeriod period);

    void refresh();

    Object getState(Continuation continuation);

    void reset();

    void dispose();
}
