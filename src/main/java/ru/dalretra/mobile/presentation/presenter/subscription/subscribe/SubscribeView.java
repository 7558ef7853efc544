/*
 * Declares the subscription screen's display callbacks: a plan and its features, a plan list and
 * the selected plan, subscription state as a CurrencyGrouper, title, price, purchase options,
 * success, errors and hiding the loading indicator.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribe;

import java.util.List;

import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionPlanVO;
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionVO;
import ru.dalretra.mobile.domain.service.subscription.CurrencyGrouper;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult;

public interface SubscribeView {
    void showPlan(SubscriptionPlanVO subscriptionPlanVO);

    void showSubscriptionState(CurrencyGrouper plans);

    void showTitle(String title);

    void showPrice(String price);

    /**
     * Accepts a list of any SubscriptionPlanVO subtype, so an implementation can read its elements
     * but cannot add plans to it.
     */
    void showPlans(List<? extends SubscriptionPlanVO> plans);

    void showPurchaseOptions(SubscriptionResult subscribeResult);

    void showPlanFeatures(SubscriptionPlanVO plan, List<SubscriptionVO> periodInfo);

    void showError(String message);

    void hideLoading();

    void showSuccess();

    void showSelectedPlan(SubscriptionPlanVO plan);
}
