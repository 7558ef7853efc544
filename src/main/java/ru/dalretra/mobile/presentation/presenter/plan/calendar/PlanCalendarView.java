/*
 * Navigation for the plan calendar: open a category or an account by string id, or list the
 * transactions for a date and MoneyObject type.
 */
package ru.dalretra.mobile.presentation.presenter.plan.calendar;

import ru.dalretra.mobile.domain.model.entity.MoneyObject;
import ru.dalretra.mobile.platform.PlatformDate;

public interface PlanCalendarView {
    void openCategory(String categoryId);
    void openAccount(String accountId);
    void showTransactions(PlatformDate date, MoneyObject.Type selectedType);
}
