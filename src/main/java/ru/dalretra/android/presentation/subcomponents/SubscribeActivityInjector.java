/*
 * Declares one inject method that takes a SubscribeActivity as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity;

public interface SubscribeActivityInjector {
    void inject(SubscribeActivity subscribeActivity);
}
