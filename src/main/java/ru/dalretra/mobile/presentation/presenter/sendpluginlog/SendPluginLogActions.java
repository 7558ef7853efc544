/*
 * A send click, and the SendPluginLogVO result once a log has been sent.
 */
package ru.dalretra.mobile.presentation.presenter.sendpluginlog;

import ru.dalretra.mobile.domain.interactor.sendpluginlog.SendPluginLogVO;

public interface SendPluginLogActions {
    void onSendClicked();
    void onLogSent(SendPluginLogVO result);
}
