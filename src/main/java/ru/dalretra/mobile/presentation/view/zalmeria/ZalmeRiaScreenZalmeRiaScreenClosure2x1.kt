/*
 * Builds a no-argument callback that wraps the same view model in a ZalmeRiaReceiverAction and
 * hands it to that view model's runAction.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaReceiverAction
import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaViewModel

internal class ZalmeRiaScreenZalmeRiaScreenClosure2x1(private val receiver: ZalmeRiaViewModel) : () -> Unit {
    override fun invoke() {
        receiver.runAction(ZalmeRiaReceiverAction(receiver))
    }
}
