package ru.dalretra.android.presentation.view.settings

import app.binding2.SettingsBinding

// The names SettingsFragment gives the views of its layout (fragment_settings, bound by SettingsBinding).
internal val SettingsBinding.themeRow get() = viewTheme
internal val SettingsBinding.currencyRow get() = viewCurrency
internal val SettingsBinding.languageRow get() = viewLanguage
internal val SettingsBinding.monthStartRow get() = viewPeriodStart
internal val SettingsBinding.tvValueMonthStart get() = tvValuePeriodStart
internal val SettingsBinding.smsSwitch get() = switchParseSms
internal val SettingsBinding.notificationSwitch get() = switchParsePush
internal val SettingsBinding.pinSwitch get() = switchPin
internal val SettingsBinding.fingerprintRow get() = viewFingerprint
internal val SettingsBinding.fingerprintSwitch get() = switchFingerprint
internal val SettingsBinding.fabLongClickSwitch get() = switchPlusLongTap
internal val SettingsBinding.exportRow get() = viewExport
internal val SettingsBinding.termsRow get() = viewTermsOfUse
internal val SettingsBinding.privacyRow get() = viewPrivacyPolicy
internal val SettingsBinding.resetAccountRow get() = viewResetAccount
internal val SettingsBinding.deleteUserRow get() = viewDeleteAccount
// the dividers that open and close the account rows
internal val SettingsBinding.accountSection get() = dividerResetAccount
internal val SettingsBinding.accountExtraRow get() = dividerDeleteAccount
