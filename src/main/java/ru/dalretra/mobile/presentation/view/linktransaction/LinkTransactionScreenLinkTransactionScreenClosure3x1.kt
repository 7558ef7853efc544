/*
 * No-argument callback that calls the presenter's done handler each time it is invoked and does
 * nothing else.
 */
package ru.dalretra.mobile.presentation.view.linktransaction

import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionPresenter

internal class LinkTransactionScreenLinkTransactionScreenClosure3x1(
    private val presenter: LinkTransactionPresenter,
) : () -> Unit {
    override fun invoke() {
        presenter.onDoneClicked()
    }
}
