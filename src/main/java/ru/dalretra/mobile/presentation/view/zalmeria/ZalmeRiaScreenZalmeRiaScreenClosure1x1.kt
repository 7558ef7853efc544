/*
 * Wraps the view model so that a Boolean toggle callback passes each new value on to
 * onSharingToggled.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaViewModel

internal class ZalmeRiaScreenZalmeRiaScreenClosure1x1(private val receiver: ZalmeRiaViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        receiver.onSharingToggled(value)
    }
}
