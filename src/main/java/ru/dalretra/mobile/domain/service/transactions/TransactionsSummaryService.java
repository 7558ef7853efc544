package ru.dalretra.mobile.domain.service.transactions;

import java.util.List;

import ru.dalretra.mobile.domain.model.predicate.OperationPredicate;
import predicate.Predicate;

/**
 * Summary view over transactions; the flags choose headers, footers and whether
 * state is restored.
 */
public interface TransactionsSummaryService extends TransactionsQuery, TransactionsAccess {
    List loadTransactions(OperationPredicate predicate, boolean showHeader);

    List loadSortedTransactions(OperationPredicate predicate, Predicate sortFunc, boolean includeHeaders, boolean includeFooters, boolean restoreState);

    void setHeaderCondition(SummaryHeaderConditions condition);
}
