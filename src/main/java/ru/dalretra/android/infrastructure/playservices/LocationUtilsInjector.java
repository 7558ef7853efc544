package ru.dalretra.android.infrastructure.playservices;

/**
 * Fills the preferences of the location helper.
 */
public interface LocationUtilsInjector {
    void inject(LocationUtils locationUtils);
}
