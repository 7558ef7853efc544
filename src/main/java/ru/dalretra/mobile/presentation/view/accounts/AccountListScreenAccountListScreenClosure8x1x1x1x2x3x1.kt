/*
 * Handles a prompt click by bumping that prompt's stored counter and then reloading the account
 * list. It reads the current count for the clicked id from the prompt repository's settings,
 * writes an updated entry through the settings' preferences, saves them and only then has the
 * presenter reload.
 */
package ru.dalretra.mobile.presentation.view.accounts

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.accounts.AccountListPresenter
import unnamed.AccountListEvent
import unnamed.DateTime

internal class AccountListScreenAccountListScreenClosure8x1x1x1x2x3x1(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (AccountListEvent.PromptClick) -> Unit {
    override fun invoke(event: AccountListEvent.PromptClick) {
        val presenter = this.receiver as AccountListPresenter
        val interactor = presenter.interactor
        val id = event.value
        val settings = interactor.promptRepository.settings
        // The stored value is cast to Number and narrowed to Int, so a value that is not a number
        // throws here.
        val count = (settings.get(id).value() as Number).toInt()
        val preferences = settings.preferences
        // Stores the incremented prompt counter together with the current time in seconds
        preferences.put("${count + 1}_${DateTime().timestamp / 1000L}", "ZenPluginPrompt_$id")
        // Saving before reloadAccounts lets the reload see the new entry; for example, a stored
        // count of 2 at a timestamp of 7500 ms yields 3_7, since integer division drops the
        // fraction.
        preferences.save()
        presenter.reloadAccounts()
    }
}
