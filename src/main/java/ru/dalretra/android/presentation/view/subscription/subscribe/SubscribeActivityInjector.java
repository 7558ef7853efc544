package ru.dalretra.android.presentation.view.subscription.subscribe;

import inject.PresenterProvider;

public abstract class SubscribeActivityInjector {
    public static void injectDependency(SubscribeActivity instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
