/*
 * Drives the subscription step of an onboarding wizard. It fetches subscription products, builds
 * the display texts for each one from localized strings, and publishes the product list, the
 * selection, the loading flag and an error message as state flows for the view. loadProducts fills
 * the product cache and records which entries are the free, current and lifetime products.
 * updateContent then hides the free and lifetime entries from the visible list and picks a
 * selection. onBuyClicked runs the purchase in lifecycleScope behind purchaseGuard and shows
 * progress while it runs. If the purchase is not authorized, it reloads the products before
 * showing an error.
 */
package ru.dalretra.mobile.presentation.presenter.wizard.subscription

import i2.ActionGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.wizard.subscription.SubscriptionInteractor
import ru.dalretra.mobile.domain.period.PeriodUnit
import ru.dalretra.mobile.domain.service.subscription.SubscriptionResult as SubscriptionError
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.isPositive
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.util.Either

class WizardSubscriptionViewModel(
    private val interactor: SubscriptionInteractor,
    private val resources: LocalizedStrings,
    private val lifecycleScope: CoroutineScope,
    private val analytics: OnboardingAnalyticsDecorator
) {
    /**
     * Stays null until loadProducts finishes, and onStart uses that null to decide whether a fetch
     * is still needed.
     */
    private var products: List<Product>? = null
    /**
     * Holds the connection error text whenever fewer than two products came back, including none
     * at all.
     */
    private var connectionError: String? = null
    /**
     * This is the product onBuyClicked purchases; it is set by selectProduct or, for the free
     * product, by onSkipClicked.
     */
    private var selectedProduct: Product? = null
    private var freeProduct: Product? = null
    private var currentProduct: Product? = null
    /**
     * While this is non-null, the lifetime product is filtered out of the visible list;
     * onShowLifetimeOptionClicked sets it to null so that the product shows up.
     */
    private var lifetimeProduct: Product? = null

    private val _variants = MutableStateFlow<WizardSubscriptionVariants?>(null)
    val variants: StateFlow<WizardSubscriptionVariants?> = _variants.wrapStateFlow()

    /**
     * Starts with null products, so selectProduct leaves the selection unchanged until
     * updateContent publishes a list.
     */
    private val _content = MutableStateFlow<SubscriptionState>(SubscriptionState.Subscription(null, null, false))
    val content: StateFlow<SubscriptionState> = _content.wrapStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.wrapStateFlow()

    /**
     * Holds the index into the visible list and whether the view should animate the change; the
     * index is -1 when the selected product is not in the list.
     */
    private val _selection = MutableStateFlow(0 to false)
    val selection: StateFlow<Pair<Int, Boolean>> = _selection.wrapStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.wrapStateFlow()

    private val purchaseGuard = ActionGuard(false)

    private val progressAnimator = ProgressAnimator(
        lifecycleScope,
        object : ProgressAnimator.Listener {
            override fun onShow() {
                _loading.value = true
            }

            override fun onHide() {
                _loading.value = false
            }
        }
    )

    //region products
    private fun SubscriptionProduct.toProduct(): Product {
        // A one-month period gets the month abbreviation, and a year or a 12-month period gets the
        // year abbreviation. Any other period gets an empty name, so three months renders as
        // "price / ".
        val periodShortName = if (period.unit == PeriodUnit.MONTH && period.length == 1) {
            resources.getString("interval_month_short").lowercase()
        } else if (period.unit == PeriodUnit.YEAR || (period.unit == PeriodUnit.MONTH && period.length == 12)) {
            resources.getString("interval_year_short").lowercase()
        } else {
            ""
        }

        val pricePerPeriod = "${price.format()} / $periodShortName"
        // this.periodLength is the product's day count, which the local string here shadows. For
        // example, 7 becomes "7" followed by the plural day word, while 0 or a negative count
        // gives null and turns off all trial wording below.
        val periodLength = if (this.periodLength > 0) {
            "${this.periodLength} ${resources.getQuantityString("plural_days", this.periodLength)}"
        } else {
            null
        }
        // An introductory price only counts when its sum is positive; a zero intro price becomes
        // null, so the product is worded as a free trial instead of a paid one.
        val trialPrice = introductoryPrice?.takeIf { it.sum.isPositive() }?.format()
        val (buttonTitle, buttonSubtitle) = buttonTexts(
            periodLength = periodLength,
            trialPrice = trialPrice,
            pricePerTimeUnit = pricePerPeriod
        )
        // The trial subtitle is only built for price-focused products that have a trial length; it
        // then takes priority in subtitleText.
        val trialSubtitle = if (isFocusOnPrice && periodLength != null) {
            trialSubtitleText(periodLength, trialPrice)
        } else {
            null
        }
        return Product(
            id = id,
            title = titleText(periodLength, pricePerPeriod),
            subtitle = subtitleText(periodLength, trialSubtitle, pricePerPeriod),
            buttonTitle = buttonTitle,
            buttonCaption = buttonSubtitle,
            clarification = clarificationText(periodLength, trialPrice),
            trialSubtitle = trialSubtitle
        )
    }

    private fun SubscriptionProduct.buttonTexts(
        periodLength: String?,
        trialPrice: String?,
        pricePerTimeUnit: String
    ): Pair<String, String?> {
        val buttonTitle = when {
            // Fallback and trial products share the start-trial title and have no caption.
            // Lifetime products show the full price, and all others show the price per period.
            isFallback || isTrial -> resources.getString("wizardSubscription_startTrial")
            isLifetime -> resources.getString("wizardSubscription_buyLifetimeSubscriptionFor", price.format())
            else -> resources.getString("wizardSubscription_buySubscriptionFor", pricePerTimeUnit)
        }

        val buttonSubtitle = when {
            isFallback || isTrial -> null
            isLifetime -> resources.getString("wizardSubscription_lifetimeSubscriptionButtonSubtitle")
            // A regular product with trial days gets a caption naming the days, plus the trial
            // price when one is positive. Without trial days it has no caption.
            periodLength != null -> {
                if (trialPrice != null) {
                    resources.getString("wizardSubscription_firstDaysFor", periodLength, trialPrice)
                } else {
                    resources.getString("wizardSubscription_firstFreeDays", periodLength)
                }
            }
            else -> null
        }
        return buttonTitle to buttonSubtitle
    }

    /**
     * Returns null for the fallback product and an empty string for lifetime products or products
     * without trial days. Otherwise it returns free-trial, paid-trial or plain clarification text.
     */
    private fun SubscriptionProduct.clarificationText(periodLength: String?, trialPrice: String?) =
        if (isFallback) {
            null
        } else if (isLifetime || periodLength == null) {
            ""
        } else {
            if (isTrial) {
                resources.getString("wizardSubscription_subscriptionClarificationFree", periodLength)
            } else {
                if (trialPrice != null) {
                    resources.getString(
                        "wizardSubscription_subscriptionClarificationPaidTrial",
                        trialPrice,
                        periodLength
                    )
                } else {
                    resources.getString("wizardSubscription_subscriptionClarification")
                }
            }
        }

    /**
     * The order of branches matters here: a trial subtitle overrides every other case, and a trial
     * product with one gets it wrapped in the free-trial subtitle template.
     */
    private fun SubscriptionProduct.subtitleText(periodLength: String?, trialSubtitle: String?, pricePerTimeUnit: String) =
        if (trialSubtitle != null && isTrial) {
            resources.getString("wizardSubscription_freeTrialSubtitle", trialSubtitle)
        } else if (trialSubtitle != null) {
            trialSubtitle
        } else if (isFallback) {
            resources.getString("wizardSubscription_trialDescription", periodLength, periodLength)
        } else if (isTrial) {
            resources.getString("wizardSubscription_thenBasePlan")
        } else if (isLifetime && isFocusOnPrice) {
            resources.getString("wizardSubscription_lifetimeSubscriptionPeriodSubtitle")
        } else if (isLifetime) {
            resources.getString("wizardSubscription_lifetimeSubscriptionPrice", price.format())
        } else if (periodLength == null) {
            ""
        } else {
            if (!isFocusOnPrice) {
                "${resources.getString("wizardSubscription_thenSubscriptionPrice")} $pricePerTimeUnit"
            } else {
                resources.getString("wizardSubscription_firstFreeDays", periodLength)
            }
        }

    /**
     * The fallback title is given periodLength, which may be null when the product has no trial
     * days.
     */
    private fun SubscriptionProduct.titleText(periodLength: String?, pricePerTimeUnit: String) =
        if (isFallback) {
            resources.getString("wizardSubscription_freeTitle", periodLength)
        } else if (isLifetime && isFocusOnPrice) {
            resources.getString("wizardSubscription_lifetimeProductPriceTitle", price.format())
        } else if (isLifetime) {
            resources.getString("wizardSubscription_lifetimeProductTitle")
        } else if (isTrial && isFocusOnPrice) {
            resources.getString("wizardSubscription_freeVersion")
        } else if (!isFocusOnPrice) {
            if (periodLength == null) {
                ""
            } else {
                resources.getString("wizardSubscription_freeDays", periodLength)
            }
        } else {
            pricePerTimeUnit
        }

    /**
     * Only called with a non-null periodLength; it returns null for fallback and lifetime products
     * and for paid products that have no positive intro price.
     */
    private fun SubscriptionProduct.trialSubtitleText(periodLength: String, trialPrice: String?) =
        if (isFallback || isLifetime) {
            null
        } else if (isTrial) {
            resources.getString("wizardSubscription_firstFreeDays", periodLength)
        } else if (trialPrice != null) {
            resources.getString("wizardSubscription_firstDaysFor", periodLength, trialPrice)
        } else {
            null
        }

    private suspend fun loadProducts() {
        val products = interactor.fetchProducts()
        // An empty result means no paywall variant. Any fallback product means the free option is
        // reached by skipping, and otherwise the free option is visible.
        _variants.value = when {
            products.isEmpty() -> WizardSubscriptionVariants.NONE
            products.any { it.isFallback } -> WizardSubscriptionVariants.FALLBACK_FREE
            else -> WizardSubscriptionVariants.VISIBLE_FREE
        }
        val currentProduct = interactor.currentProduct()
        // The special fields are only assigned when a match is found, so a value from an earlier
        // load stays in place if this load has no matching product.
        this.products = products.map {
            val product = it.toProduct()
            if (it.id == currentProduct?.id) {
                this.currentProduct = product
            }
            if (it.isFallback) {
                this.freeProduct = product
            }
            if (it.isLifetime) {
                this.lifetimeProduct = product
            }
            product
        }
        connectionError = if (products.size > 1) {
            null
        } else {
            resources.getString("subscriptionPlan_connectionErrorMessage")
        }
    }
    //endregion

    fun updateContent(selectFirst: Boolean = true) {
        // Products stays null before the first load, so itemList and the published list are null
        // then.
        val itemList = products
            ?.filter { it.id != freeProduct?.id }
            ?.filter { it.id != lifetimeProduct?.id }

        _content.value = SubscriptionState.Subscription(
            products = itemList,
            errorMessage = connectionError,
            hasHiddenLifetimeOption = lifetimeProduct != null
        )

        if (selectFirst) {
            // Prefers the current subscription if it is still in the visible list, and otherwise
            // the first item. For a null or empty list the selection becomes null.
            val productToSelect = currentProduct?.let { current ->
                itemList?.takeIf { it.contains(current) }?.let { currentProduct }
            } ?: itemList?.firstOrNull()
            selectProduct(productToSelect)
        }
    }

    fun onSkipClicked() {
        // Does nothing when no fallback product was loaded; otherwise it switches content to the
        // free state and makes that product the one to buy.
        val freeProduct = freeProduct ?: return
        analytics.track("wizard_subscription_tap_skip")
        _content.value = SubscriptionState.Free(freeProduct)
        selectedProduct = freeProduct
    }

    /**
     * Loads the products and sets variants but does not publish content; updateContent has to be
     * called separately.
     */
    fun checkWizardSubscriptionVariant() {
        lifecycleScope.launch {
            loadProducts()
        }
    }

    fun onBuyClicked() {
        // The guard blocks repeat taps until the launched purchase has finished.
        if (purchaseGuard.isLocked) return
        val product = selectedProduct ?: return
        // Only paid purchases are tracked as a buy tap.
        if (product.id != freeProduct?.id) {
            analytics.track("wizard_subscription_tap_buy")
        }
        purchaseGuard.isLocked = true
        lifecycleScope.launch {
            progressAnimator.start()
            when (val result = interactor.purchase(product.id)) {
                is Either.Right -> _content.value = SubscriptionState.Unavailable
                is Either.Left -> {
                    val error = result.value
                    // A not-authorized failure reloads the products and reselects from the
                    // refreshed list; the generic server error is still shown afterwards.
                    if (error is SubscriptionError.NotAuthorized) {
                        loadProducts()
                        updateContent()
                    }
                    // A user cancellation shows no error, but every other failure shows the same
                    // server error text.
                    if (error !is SubscriptionError.Cancelled) {
                        _errorMessage.value = resources.getString("addUser_serverError")
                    }
                }
            }
            // Runs after both branches, so the loading flag clears and the guard unlocks whatever
            // the result was.
            progressAnimator.stop()
            purchaseGuard.isLocked = false
        }
    }

    /**
     * The selection index is only updated while a non-empty subscription list is shown, but
     * selectedProduct is always overwritten, even with null.
     */
    fun selectProduct(product: Product?, animate: Boolean = false) {
        (_content.value as? SubscriptionState.Subscription)?.products?.let { products ->
            if (products.isNotEmpty()) {
                _selection.value = products.indexOf(product) to animate
            }
        }
        selectedProduct = product
    }

    fun onShowLifetimeOptionClicked() {
        // The early return keeps repeat taps from rebuilding content once the option is already
        // visible.
        if (lifetimeProduct == null) return
        lifetimeProduct = null
        // Passes selectFirst as false so that revealing the lifetime option keeps the user's
        // current choice.
        lifecycleScope.launch { updateContent(selectFirst = false) }
    }

    fun onStart() {
        analytics.track("wizard_subscription_view")
        // A cached product list is reused, and only the first visit fetches from the interactor
        // before building content.
        if (products != null) {
            lifecycleScope.launch { updateContent() }
        } else {
            lifecycleScope.launch {
                loadProducts()
                updateContent()
            }
        }
    }
}
