/*
 * Runs on a coroutine scope when the user picks a theme option. On Android it first stores the
 * option's theme key in preferences and switches the app's night mode. Then, on every platform, it
 * sends the view model a SetThemeAction carrying the option.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.settings.AppPreferences
import ru.dalretra.mobile.platform.Platform
import unnamed.NightModeSettings
import unnamed.PlatformConfig
import unnamed.SetThemeAction
import unnamed.ThemeOption

internal class SettingsViewModelOnThemeSelectedClosure(
    private val viewModel: SettingsViewModel,
    private val themeOption: ThemeOption,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        setTheme(themeOption.theme)

        // This runs only after setTheme returns, so on Android the preference write and the
        // night-mode switch both happen before the action is dispatched.
        viewModel.perform(SetThemeAction(themeOption, 20))
    }

    private fun setTheme(theme: AppPreferences.Theme) {
        if (PlatformConfig.platform == Platform.ANDROID) {
            val themePreference = viewModel.settingsInteractor.prefsHolder.preferences
            themePreference.put(theme.key, "theme")
            themePreference.apply()

            // Night mode values: -1 follows the system, 1 is light, 2 is dark
            when (theme) {
                AppPreferences.Theme.AUTO -> NightModeSettings.setNightMode(-1)
                AppPreferences.Theme.LIGHT -> NightModeSettings.setNightMode(1)
                AppPreferences.Theme.DARK -> NightModeSettings.setNightMode(2)
            }
        }
    }
}
