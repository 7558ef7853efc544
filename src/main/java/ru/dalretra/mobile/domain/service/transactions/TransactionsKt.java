/*
 * Treats a null snapshot and one with no items alike as empty.
 */
package ru.dalretra.mobile.domain.service.transactions;

public abstract class TransactionsKt {
    public static final boolean isEmptySnapshot(ListResult listResult) {
        return listResult == null || listResult.getItems().isEmpty();
    }
}
