/*
 * Binds an account id to the interactor's loader: each invocation of this suspend function calls
 * the loader with that id and returns its result.
 */
package ru.dalretra.mobile.domain.interactor.timeline.v2.account

import ru.dalretra.mobile.domain.model.AccountId
import unnamed.AccountTimelineListInteractor

internal class AccountTimelineListInteractorListClosure(
    private val interactor: AccountTimelineListInteractor,
    private val accountId: AccountId,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? = interactor.loader(accountId)
}
