package ru.dalretra.mobile.domain.interactor.linktransaction;

import kotlin.coroutines.Continuation;

public interface LinkTransactionInteractor2 {

    Object selectTransaction(String inputId, Continuation continuation);

    Object searchTransactions(String query, Continuation continuation);

    Object loadLinkedTransactions(Continuation continuation);

    Object linkTransaction(String transactionId, Continuation continuation);

    /**
     * Answers synchronously, unlike the suspending operations around it.
     */
    boolean isLinkingAvailable();

    Object unlinkTransaction(String transactionId, Continuation continuation);
}
