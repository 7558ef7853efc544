/*
 * Stores the push parsing switch under a fixed storage key, but only on Android; on any other
 * platform the call changes nothing.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.Platform
import unnamed.CurrentPlatform
import unnamed.PreferenceStorage

internal class SettingsViewModelOnPushParsingChangedClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (CurrentPlatform.value == Platform.ANDROID) {
            val storage = viewModel.settingsInteractor.preferences.storage as PreferenceStorage
            storage.setBoolean(enabled, "ru.dalretra.StatusBarNotificationService.recognition")
            // save() follows setBoolean so the new value is persisted.
            storage.save()
        }
    }
}
