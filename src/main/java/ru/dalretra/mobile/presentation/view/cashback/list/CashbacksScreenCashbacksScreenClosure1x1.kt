/*
 * A no-argument function reference bound to a CashbackListPresenter. It takes no input, so every
 * call passes the same wrapped reload action and error handler to the router's navigator command
 * queue.
 */
package ru.dalretra.mobile.presentation.view.cashback.list

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.list.CashbackListPresenter

import unnamed.ActionWrapper
import unnamed.ErrorHandler
import unnamed.ReloadAction

/**
 * Передаёт команду роутеру списка кешбэков.
 */
internal class CashbacksScreenCashbacksScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Unit {
    override fun invoke() {
        // Each call reads the router and navigator chain anew instead of keeping it in this
        // object.
        val presenter = receiver as CashbackListPresenter
        presenter.router.navigator.commands.execute(ActionWrapper(ReloadAction, 8), ErrorHandler(21))
    }
}
