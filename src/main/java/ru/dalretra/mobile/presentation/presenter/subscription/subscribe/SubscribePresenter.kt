/*
 * Runs a subscription screen. On start it loads the plans, then the products of each paid plan. A
 * purchase buys one product and reports the result, and a restore cancels renewal and turns the
 * outcome into messages. Each action runs in a coroutine launched on the given scope. Every view
 * call goes through ?., so nothing is shown while no view is set.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.Lifecycle
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscribeInteractor
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionPlanVO
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult as SubscriptionError
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.util.Either
import delegates.weak as propertyDelegate

class SubscribePresenter(
    private val interactor: SubscribeInteractor,
    private val scope: CoroutineScope,
    private val resources: LocalizedStrings
) : SubscribePresenter2, Lifecycle {

    /**
     * Stored through the imported delegate; setting null makes every later update a no-op.
     */
    var view: SubscribeView? by propertyDelegate<SubscribeView>()

    private val animator = ProgressAnimator(scope, object : ProgressAnimator.Listener {
        override fun onShow() {
            this@SubscribePresenter.view?.showSuccess()
        }

        override fun onHide() {
            this@SubscribePresenter.view?.hideLoading()
        }
    })

    /**
     * Any billing value other than the three listed yields an empty string, which is still passed
     * to showError.
     */
    private fun unsupportedMessage(billing: SubscriptionProduct.Billing) = when (billing) {
        SubscriptionProduct.Billing.APP_STORE -> resources.getString("subscriptionCancel_unsupportedAppStore")
        SubscriptionProduct.Billing.GOOGLE_PLAY -> resources.getString("subscriptionCancel_unsupportedGooglePlay")
        SubscriptionProduct.Billing.APP_GALLERY -> resources.getString("subscriptionCancel_unsupportedAppGallery")
        else -> ""
    }

    /**
     * The plan is shown before the fetch; with no products it falls back to showSelectedPlan
     * instead of the feature list.
     */
    private suspend fun loadProducts(vo: SubscriptionPlanVO) {
        view?.showPlan(vo)
        val products = interactor.getProducts(vo)
        if (products.isNotEmpty()) {
            view?.showPlanFeatures(vo, products)
        } else {
            view?.showSelectedPlan(vo)
        }
    }

    override fun onPlanSubscribed(planType: SubscriptionService.SubscriptionPlan, productId: String) {
        scope.launch {
            animator.start()
            when (val either = interactor.buy(productId)) {
                is Either.Right -> { view?.showSubscriptionState(either.value) }
                is Either.Left -> {
                    val error = either.value

                    // This check does not exclude the next one, so NotAuthorized both reloads the
                    // plan's products and shows purchase options.
                    if (error is SubscriptionError.NotAuthorized) {
                        val vo = interactor.getPlanVO(planType)
                        loadProducts(vo)
                    }

                    // A Cancelled error shows nothing.
                    if (error !is SubscriptionError.Cancelled) {
                        view?.showPurchaseOptions(error)
                    }
                }
            }
            // Reached after either branch, so the animator stops unless an exception escapes
            // first.
            animator.stop()
        }
    }

    override fun onStart() {
        scope.launch {
            val plans = interactor.getPlans()
            view?.showPlans(plans)

            // Each loadProducts call is awaited in turn, so one plan's products are fetched only
            // after the previous plan's finish.
            plans.forEach {
                if (!it.isFree) {
                    loadProducts(it)
                }
            }
        }
    }

    override fun onRestore() {
        scope.launch {
            when (val result = interactor.cancelRenewal()) {
                is Either.Left -> {
                    // Error kinds not listed are dropped silently, and a server error sets the
                    // title rather than showing an error.
                    when (val error = result.value) {
                        is SubscriptionError.UnsupportedBilling -> {
                            view?.showError(unsupportedMessage(error.billing))
                        }
                        is SubscriptionError.NotAuthorized -> view?.showError(resources.getString("subscriptionCancel_subscriptionNotFound"))
                        is SubscriptionError.Error -> view?.showTitle(resources.getString("addUser_serverError"))
                        else -> {}
                    }
                }
                is Either.Right -> view?.showPrice(resources.getString("subscriptionCancel_subscriptionCancelled", DateFormatter("d MMMM").format(result.value)))
            }
        }
    }
}
