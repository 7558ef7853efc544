/*
 * Builds the settings state from the current user, the locale and stored preferences, choosing the
 * state type by app variant. Both variants share the currency item, the current locale option, the
 * locale list, the month start day, and the passcode, fingerprint, auto-sync, analytics and
 * subscription flags. Variant 0 adds the SMS parser flag and returns SettingsState. Variant 1 adds
 * theme options, SMS availability and notification recognition and returns AndroidSettingsState.
 * Raw values from KeyValueStorage may arrive as numbers, so each is coerced to the expected type
 * before use.
 */
package ru.dalretra.mobile.domain.interactor.settings

import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.permissions.Permission
import unnamed.AnalyticsUser
import unnamed.AndroidSettingsState
import unnamed.AnimationSpecDefaults
import unnamed.AppVariant
import unnamed.FeatureToggle
import unnamed.KeyValueStorage
import unnamed.LocaleHolder
import unnamed.LocaleOption
import unnamed.MonthStartSettings
import unnamed.PasscodeSettings
import unnamed.SettingsState
import unnamed.ThemeOption

internal class SettingsInteractorFetchSettingsClosure2(
    private val interactor: SettingsInteractor,
) : suspend (CoroutineScope) -> Any {

    override suspend fun invoke(scope: CoroutineScope): Any {
        val user = AnalyticsUser(interactor.store).currentUser()
        val currency = user.currency()
        val currencyItem = AnimationSpecDefaults.toCurrencyItem(currency, currency.title(), interactor.stringResources)
        // LocaleHolder.current must hold a value; otherwise the !! throws NullPointerException.
        val localeSettings = LocaleHolder.current.get()!!
        val localeTitle = interactor.localeTitle(localeSettings)
        val localeOption = LocaleOption(localeSettings, localeTitle)

        // Any variant ordinal other than 0 or 1 throws NoWhenBranchMatchedException.
        return when (AppVariant.current.ordinal) {
            0 -> {
                val localeOptions = interactor.localeOptions()
                val monthStartDay = (interactor.preferences.monthStart as MonthStartSettings).monthStartDay()
                val smsDisabledValue = (interactor.preferences.storage as KeyValueStorage).get("DalretraSMSParserDisabledKey")
                // Stored numbers are converted to the requested type
                val smsDisabled = if (smsDisabledValue is Number) {
                    // The target type is fixed to Boolean, so a stored number becomes true when
                    // nonzero: 1 gives 1.0 != 0.0, which is true, and 0 gives false.
                    val type: KClass<*> = Boolean::class
                    when (type) {
                        Int::class -> smsDisabledValue.toInt()
                        Long::class -> smsDisabledValue.toLong()
                        Float::class -> smsDisabledValue.toFloat()
                        Double::class -> smsDisabledValue.toDouble()
                        Short::class -> smsDisabledValue.toShort()
                        Byte::class -> smsDisabledValue.toByte()
                        Boolean::class -> smsDisabledValue.toDouble() != 0.0
                        else -> smsDisabledValue
                    } as Boolean?
                } else {
                    smsDisabledValue as Boolean?
                }
                // The stored key holds a disabled flag, so the parser counts as enabled unless the
                // value is exactly true; a missing key leaves it enabled.
                val smsParserEnabled = smsDisabled != true
                val passcode = interactor.preferences.passcode as PasscodeSettings
                // The passcode counts as on only when a code is stored and the setting is enabled.
                val passcodeEnabled = passcode.code() != null && passcode.isEnabled()
                val fingerprintEnabled = interactor.preferences.isFingerprintEnabled()
                val autoSyncEnabled = interactor.preferences.isAutoSyncEnabled()
                val analyticsEnabled = interactor.preferences.isAnalyticsEnabled()
                // Any non-null subscription counts as subscribed; its contents are not inspected.
                val hasSubscription = user.subscription() != null
                SettingsState(
                    currencyItem,
                    localeOption,
                    localeOptions,
                    monthStartDay,
                    smsParserEnabled,
                    passcodeEnabled,
                    fingerprintEnabled,
                    autoSyncEnabled,
                    analyticsEnabled,
                    hasSubscription
                )
            }
            1 -> {
                val themeValue = (interactor.preferences.storage as KeyValueStorage).get("theme")
                // Stored numbers are converted to the requested type
                val themeId = (if (themeValue is Number) {
                    // Here the target type is String, so a stored string is used directly as the
                    // theme id.
                    val type: KClass<*> = String::class
                    when (type) {
                        Int::class -> themeValue.toInt()
                        Long::class -> themeValue.toLong()
                        Float::class -> themeValue.toFloat()
                        Double::class -> themeValue.toDouble()
                        Short::class -> themeValue.toShort()
                        Byte::class -> themeValue.toByte()
                        Boolean::class -> themeValue.toDouble() != 0.0
                        else -> themeValue
                    } as String?
                } else {
                    themeValue as String?
                }) ?: "system"
                // A missing theme value falls back to system, and any stored string other than
                // system, dark or light fails with IllegalStateException.
                val theme = when (themeId) {
                    "system" -> AppPreferences.Theme.SYSTEM
                    "dark" -> AppPreferences.Theme.DARK
                    "light" -> AppPreferences.Theme.LIGHT
                    else -> error("Theme id must of one the following values: system, light, dark")
                }
                val themeOption = ThemeOption(theme, interactor.themeTitle(theme))
                val localeOptions = interactor.localeOptions()
                val monthStartDay = (interactor.preferences.monthStart as MonthStartSettings).monthStartDay()
                // There is one option per Theme entry, in declaration order, each with its
                // localized title.
                val themeOptions = AppPreferences.Theme.entries.map { ThemeOption(it, interactor.themeTitle(it)) }

                // SMS parsing is offered only when the feature toggle is on and the SMS permission
                // is granted; with no app component the result is false.
                val smsParsingAvailable = if ((interactor.preferences.smsFeature as FeatureToggle).isEnabled()) {
                    DalreTra.appComponent?.permissionManager?.hasPermission(Permission.PERMISSION_SMS) ?: false
                } else {
                    false
                }

                val preferences = interactor.preferences
                val recognitionValue = (preferences.storage as KeyValueStorage)
                    .get("ru.dalretra.StatusBarNotificationService.recognition")
                // Stored numbers are converted to the requested type
                val recognition = if (recognitionValue is Number) {
                    val type: KClass<*> = Boolean::class
                    when (type) {
                        Int::class -> recognitionValue.toInt()
                        Long::class -> recognitionValue.toLong()
                        Float::class -> recognitionValue.toFloat()
                        Double::class -> recognitionValue.toDouble()
                        Short::class -> recognitionValue.toShort()
                        Byte::class -> recognitionValue.toByte()
                        Boolean::class -> recognitionValue.toDouble() != 0.0
                        else -> recognitionValue
                    } as Boolean?
                } else {
                    recognitionValue as Boolean?
                }
                val recognitionEnabled = recognition ?: false
                // Recognition needs both the preference check and the stored flag; a missing flag
                // counts as false, and a stored number counts as true when nonzero.
                val notificationRecognition = preferences.isNotificationRecognitionEnabled() && recognitionEnabled

                val passcode = interactor.preferences.passcode as PasscodeSettings
                val passcodeEnabled = passcode.code() != null && passcode.isEnabled()
                val fingerprintEnabled = interactor.preferences.isFingerprintEnabled()
                val autoSyncEnabled = interactor.preferences.isAutoSyncEnabled()
                val analyticsEnabled = interactor.preferences.isAnalyticsEnabled()
                val hasSubscription = user.subscription() != null
                AndroidSettingsState(
                    currencyItem,
                    localeOption,
                    localeOptions,
                    monthStartDay,
                    themeOption,
                    themeOptions,
                    smsParsingAvailable,
                    notificationRecognition,
                    passcodeEnabled,
                    fingerprintEnabled,
                    autoSyncEnabled,
                    analyticsEnabled,
                    hasSubscription
                )
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
