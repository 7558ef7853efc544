/*
 * Applies a language choice in three steps: it saves the locale string, emits a locale-changed
 * event, then reloads settings and replaces them in state.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import unnamed.LocaleChangedEvent
import unnamed.LocaleOption
import unnamed.LocaleStorage

/**
 * Обрабатывает выбор языка.
 */
internal class SettingsViewModelOnLanguageSelectedClosure(
    private val viewModel: SettingsViewModel,
    private val localeOption: LocaleOption
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val settingsInteractor = viewModel.settingsInteractor
        val locale = localeOption.locale
        // The locale is stored in its toString form, so any reader of it must parse that text.
        LocaleStorage.saveLocale(DalreTra.context, locale.toString())
        settingsInteractor.languageChanged.emit(LocaleChangedEvent(true))
        val settings = viewModel.settingsInteractor.getSettings()
        viewModel.updateState {
            copy(settings = settings)
        }
    }
}
