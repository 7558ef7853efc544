/*
 * Enumerates two debt kinds, LOAN and DEBT, with no extra data.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects;

public enum DebtType {
    LOAN,
    DEBT;
}
