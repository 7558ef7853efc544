/*
 * Groups the list, summary and pending transaction services behind one accessor each.
 */
package ru.dalretra.mobile.domain.service.transactions;

public interface TransactionsServices {
    TransactionsListService getListService();

    TransactionsSummaryService getSummaryService();

    TransactionsPendingService getPendingService();
}
