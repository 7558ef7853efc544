package ru.dalretra.android.presentation.view.timeline

import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.presentation.view.pluginconnection.PluginConnectionActivity
import ru.dalretra.mobile.presentation.presenter.timeline.TimelinePresenter

/**
 * The header's mark-as-viewed button dismisses the new transactions; the bank row's button opens
 * the bank connections.
 */
class DateActionHandler(
    private val view: TimelineFragment,
    private val presenter: TimelinePresenter
) : TimelineActionListener {
    override fun onDismiss() {
        presenter.onMarkAllAsViewedClick()
    }

    override fun onConfirm() {
        view.startActivity(PluginConnectionActivity.createListIntent(view.requireContext()))
    }
}
