/*
 * Text callback that passes each string it receives, unchanged, to the presenter's filter handler
 * and keeps no state beyond the presenter.
 */
package ru.dalretra.mobile.presentation.view.linktransaction

import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionPresenter

internal class LinkTransactionScreenLinkTransactionScreenClosure2x1(
    private val presenter: LinkTransactionPresenter,
) : (String) -> Unit {
    override fun invoke(value: String) {
        presenter.onFilterChanged(value)
    }
}
