/*
 * Two static setters place a Preferences object and a ReportPreferences object into matching
 * SettingsFragment fields; they touch different fields, so neither depends on the other's call
 * order.
 */
package ru.dalretra.android.presentation.view.settings;

import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;

public abstract class SettingsFragmentInjector {
    public static void injectPreferences(SettingsFragment instance, Preferences dependencyProvider) {
        instance.preferences = dependencyProvider;
    }

    public static void injectReportPreferences(SettingsFragment instance, ReportPreferences dependencyProvider) {
        instance.reportPreferences = dependencyProvider;
    }
}
