/*
 * Sends view actions as coroutine calls to the interactor in the given scope and passes results
 * back to the view, which may be absent. A log send shows the error or closes the view, and a flag
 * skips new sends while one is running.
 */
package ru.dalretra.mobile.presentation.presenter.sendpluginlog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.sendpluginlog.PluginLogSender
import ru.dalretra.mobile.domain.interactor.sendpluginlog.SendPluginLogVO
import ru.dalretra.mobile.util.Either
import delegates.weak as propertyDelegate

class SendPluginLogPresenter(
        val interactor: PluginLogSender,
        private val scope: CoroutineScope
): SendPluginLogActions {
    var view: SendPluginLogView? by propertyDelegate()

    // Set while a log is being sent so repeated clicks are ignored
    private var sending = false

    override fun onSendClicked() {
        scope.launch {
            view?.showSendResult(interactor.flushLogs())
        }
    }

    override fun onLogSent(mail: SendPluginLogVO) {
        if (sending) {
            return
        }
        scope.launch {
            sending = true
            val result = interactor.sendLog(mail)
            sending = false
            // A Left result carries the failure value, which goes straight to showError. Any other
            // result counts as success and closes the view.
            if (result is Either.Left) {
                view?.showError(result.value)
            } else {
                view?.dismiss()
            }
        }
    }
}
