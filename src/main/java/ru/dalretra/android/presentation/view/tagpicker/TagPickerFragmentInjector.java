/*
 * Static setters for TagPickerFragment: injectFilterDependency stores an AnalyticsTracker in the
 * field named dependencyProvider, and injectDependency stores a PresenterProvider in
 * presenterProvider.
 */
package ru.dalretra.android.presentation.view.tagpicker;

import plugins.AnalyticsTracker;
import inject.PresenterProvider;

public abstract class TagPickerFragmentInjector {
    public static void injectFilterDependency(TagPickerFragment fragment, AnalyticsTracker dependencyProvider) {
        fragment.dependencyProvider = dependencyProvider;
    }

    public static void injectDependency(TagPickerFragment fragment, PresenterProvider dependencyProvider) {
        fragment.presenterProvider = dependencyProvider;
    }
}
