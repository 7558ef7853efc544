package ru.dalretra.android.infrastructure.evtenex;

/**
 * Fills the dependencies of a EvteNexService instance.
 */
public interface EvteNexInjector {
    void inject(EvteNexService target);
}
