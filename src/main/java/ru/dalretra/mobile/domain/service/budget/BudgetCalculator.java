/*
 * Budget computation that is configured with a Budget2, splits a MoneyOperation into a Pair
 * against an expected state, and lists budget items.
 */
package ru.dalretra.mobile.domain.service.budget;

import java.util.List;

import kotlin.Pair;

import app.budget.Budget2;
import ru.dalretra.mobile.domain.model.entity.MoneyOperation;

public interface BudgetCalculator {
    void configure(Budget2 budget);

    Pair splitOperation(MoneyOperation op, MoneyOperation.State expectedState);

    List getBudgetItems();
}
