package ru.dalretra.android.presentation.view.subscription.subscribe;

import dc.PresenterProvider;

public abstract class SubscribeActivityInjector {
    public static void injectDependency(SubscribeActivity instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
