/*
 * A one-argument function reference bound to a CashbackListPresenter. Each call builds a
 * SearchCashbackAction from that presenter and the given string, then runs it on the same
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.cashback.list

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.list.CashbackListPresenter
import ru.dalretra.mobile.presentation.presenter.cashback.list.SearchCashbackAction

/**
 * Передаёт строку презентеру списка кешбэков.
 */
internal class CashbacksScreenCashbacksScreenClosure2x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(p1: String) {
        val presenter = receiver as CashbackListPresenter
        // The string goes into the action unchanged, and a new action object is created for every
        // call.
        presenter.execute(SearchCashbackAction(presenter, p1))
    }
}
