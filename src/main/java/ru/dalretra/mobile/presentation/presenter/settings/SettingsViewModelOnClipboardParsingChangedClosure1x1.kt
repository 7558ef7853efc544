/*
 * Saves the clipboard parsing toggle from a coroutine started by the view model, but only when the
 * platform reports iOS. On any other platform the call does nothing. Neither branch updates the
 * view model state.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.Platform
import unnamed.PlatformInfo

/**
 * Сохраняет настройку разбора буфера обмена (только на iOS).
 */
internal class SettingsViewModelOnClipboardParsingChangedClosure1x1(
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val settingsInteractor = viewModel.settingsInteractor
        if (PlatformInfo.platform == Platform.IOS) {
            val storage = settingsInteractor.settingsStore.storage
            // Ключ хранит признак отключения, поэтому значение инвертируется
            storage.put(!enabled, "DalretraSMSParserDisabledKey")
            // Commits the pending write, so the stored flag changes only after this call.
            storage.apply()
        }
    }
}
