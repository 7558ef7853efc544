package ru.dalretra.mobile.presentation.presenter.subscription.subscribelock;

import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockParams;
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockVo;

/**
 * Lock screen shown for a feature that needs a subscription.
 */
public interface SubscribeLockView {
    void showLockScreen();

    void showLockDetails(SubscribeLockVo lockVo);

    /**
     * params carry which feature is locked.
     */
    void showLockedFeature(SubscribeLockParams params);
}
