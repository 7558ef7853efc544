/*
 * Declares three lock screen callbacks: showing the screen, its details from a SubscribeLockVO,
 * and a locked feature from a SubscribeUnlockVO.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribelock;

import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeUnlockVO;
import ru.dalretra.mobile.domain.interactor.subscription.subscribelock.SubscribeLockVO;

public interface SubscribeLockView {
    void showLockScreen();

    void showLockDetails(SubscribeLockVO lockVo);

    void showLockedFeature(SubscribeUnlockVO params);
}
