/*
 * Suspending calls, each taking a Continuation, returning Object and declared to throw Exception,
 * that load shared accounts and sharing invites and share an account by AccountId.
 */
package ru.dalretra.mobile.domain.interactor.zalmeria;

import kotlin.coroutines.Continuation;

import ru.dalretra.mobile.domain.model.AccountId;

public interface ZalmeRiaInteractor {
    Object loadSharedAccounts(Continuation continuation) throws Exception;

    Object shareAccount(AccountId id, Continuation continuation) throws Exception;

    Object loadSharingInvites(Continuation continuation) throws Exception;
}
