/*
 * Loads and saves SmartBudgetSettings, each through a Kotlin coroutine Continuation.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget;

import kotlin.coroutines.Continuation;

public interface SmartBudgetDataSource {
    Object getData(Continuation<? super SmartBudgetSettings> continuation);

    Object saveData(SmartBudgetSettings smartBudgetSettings, Continuation continuation);
}
