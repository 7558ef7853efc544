/*
 * Builds a no-argument callback that pushes CopiedToClipboardEvent onto the view model's
 * side-effect flow with tryEmit, so it never suspends.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import ru.dalretra.mobile.presentation.presenter.zalmeria.ZalmeRiaViewModel
import unnamed.CopiedToClipboardEvent

internal class ZalmeRiaScreenZalmeRiaScreenClosure3x1(private val receiver: ZalmeRiaViewModel) : () -> Unit {
    override fun invoke() {
        receiver.sideEffectFlow.tryEmit(CopiedToClipboardEvent)
    }
}
