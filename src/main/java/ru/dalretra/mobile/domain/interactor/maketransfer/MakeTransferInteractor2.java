package ru.dalretra.mobile.domain.interactor.maketransfer;

import kotlin.coroutines.Continuation;

/**
 * Each method takes a coroutine Continuation and returns Object, so it is a Kotlin suspend
 * function seen from Java.
 */
public interface MakeTransferInteractor2 {
    Object createTransfer(String id, AccountVO accountVO, Continuation continuation);

    Object deleteTransfer(String id, Continuation continuation);

    Object findTransferTarget(String id, Continuation continuation);

    Object saveTransferFields(String id, TransactionVO transactionVO, Continuation continuation);

    Object updateTransfer(String id, AccountVO accountVO, Continuation continuation);
}
