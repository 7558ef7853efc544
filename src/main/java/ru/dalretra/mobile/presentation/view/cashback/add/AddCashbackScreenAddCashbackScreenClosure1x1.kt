/*
 * A Kotlin function reference bound to a stored receiver. When called with a string, it treats
 * that receiver as an AddUserLoginViewModel and passes a navigation command to the command queue
 * of the view model's router navigator. The command wraps a creation-mode recognition request with
 * a fixed integer and is sent with a fixed error handler.
 */
package ru.dalretra.mobile.presentation.view.cashback.add

import kotlin.jvm.internal.FunctionReferenceImpl

import ru.dalretra.mobile.presentation.presenter.cashback.add.AddUserLoginViewModel
import ru.dalretra.mobile.presentation.presenter.cashback.recognition.CashbackRecognitionMode

import unnamed.CashbackRecognitionRequest
import unnamed.ErrorHandler
import unnamed.NavigateCommand

/**
 * Открывает распознавание кешбэка в режиме создания для переданной строки.
 */
internal class AddCashbackScreenAddCashbackScreenClosure1x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    override fun invoke(p1: String) {
        // The cast throws if the reference was built with a null receiver or one of any other
        // type.
        val presenter = receiver as AddUserLoginViewModel
        presenter.router.navigator.commands.execute(
            NavigateCommand(CashbackRecognitionRequest(p1, CashbackRecognitionMode.CREATE), 0),
            ErrorHandler(13),
        )
    }
}
