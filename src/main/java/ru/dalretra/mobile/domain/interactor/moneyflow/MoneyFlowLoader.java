/*
 * A suspending call that loads one MoneyFlowData page, selected by its integer page number.
 */
package ru.dalretra.mobile.domain.interactor.moneyflow;

import kotlin.coroutines.Continuation;

public interface MoneyFlowLoader {
    Object loadMoneyFlowPage(int page, Continuation<? super MoneyFlowData> continuation);
}
