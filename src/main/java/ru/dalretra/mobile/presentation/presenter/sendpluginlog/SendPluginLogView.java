/*
 * Shows a typed SendPluginLogError or a SendPluginLogVO result, and dismisses the screen.
 */
package ru.dalretra.mobile.presentation.presenter.sendpluginlog;

import ru.dalretra.mobile.data.error.SendPluginLogError;
import ru.dalretra.mobile.domain.interactor.sendpluginlog.SendPluginLogVO;

public interface SendPluginLogView {
    void showError(SendPluginLogError error);
    void showSendResult(SendPluginLogVO result);
    void dismiss();
}
