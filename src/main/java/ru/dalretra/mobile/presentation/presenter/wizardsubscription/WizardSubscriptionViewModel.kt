/*
 * Drives a subscription-choice screen. It loads products from the interactor, turns each product
 * into display texts, and publishes the variant, view state, selected index, messages and a
 * progress flag through state flows. loadProducts fills the cached item list and records which
 * items are the current, trial and lifetime ones. updateItems then leaves the trial and lifetime
 * items out of the Content state and picks a selection. onStart calls loadProducts before
 * updateItems only while the cache is empty, because updateItems reads that cache. Purchases go
 * through onBuyClicked, which blocks re-entry with purchaseFlag and wraps the interactor call in
 * the progress animator.
 */
package ru.dalretra.mobile.presentation.presenter.wizardsubscription

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import l2.ProcessingFlag
import nj.AmountFormatter
import ru.dalretra.mobile.domain.interactor.wizardsubscription.WizardSubscriptionInteractor
import ru.dalretra.mobile.domain.period.PeriodUnit
import ru.dalretra.mobile.domain.service.subscription.PurchaseResult
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.toPlatformStateFlow
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.presentation.ResourceProvider
import zk.OperationResult

class WizardSubscriptionViewModel(
    private val interactor: WizardSubscriptionInteractor,
    private val resources: ResourceProvider,
    private val lifecycleScope: CoroutineScope
) {
    /**
     * Stays null until loadProducts has run; onStart uses the null to decide whether products must
     * be loaded first.
     */
    private var items: List<WizardSubscriptionItem>? = null
    private var errorMessage: String? = null
    /**
     * The item that onBuyClicked purchases; selectItem and selectTrial set it.
     */
    private var selectedItem: WizardSubscriptionItem? = null
    /**
     * Each of these three is assigned only when a matching product appears in loadProducts, so a
     * later load does not reset a value from an earlier one.
     */
    private var trialItem: WizardSubscriptionItem? = null
    private var currentItem: WizardSubscriptionItem? = null
    /**
     * While non-null, this item is left out of the Content list and Content reports that a
     * lifetime option exists; onShowLifetimeOptionClicked clears it to reveal the item.
     */
    private var lifetimeItem: WizardSubscriptionItem? = null

    private val mutableVariants: MutableStateFlow<WizardSubscriptionVariants?> = MutableStateFlow(null)
    private val mutableViewState: MutableStateFlow<WizardSubscriptionState> =
        MutableStateFlow(WizardSubscriptionState.Content(
            null,
            null,
            false
        ))
    private val mutableMessage: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * Holds the selected item's index within the Content list (-1 if absent) and whether the
     * change should animate.
     */
    private val mutableCounter: MutableStateFlow<Pair<Int, Boolean>> = MutableStateFlow(0 to false)
    private val mutableProgress: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Set while a purchase coroutine runs so that repeated taps start no second purchase.
     */
    private val purchaseFlag = ProcessingFlag(false)
    /**
     * start and finish toggle mutableProgress through this listener, on the lifecycle scope's
     * context.
     */
    private val progressAnimator = ProgressAnimator(
        coroutineContext = lifecycleScope.coroutineContext,
        listener = object : ProgressAnimator.Listener {
            override fun onShow() {
                mutableProgress.value = true
            }

            override fun onHide() {
                mutableProgress.value = false
            }
        }
    )

    val variants = mutableVariants.toPlatformStateFlow()
    val viewState = mutableViewState.toPlatformStateFlow()
    val message = mutableMessage.toPlatformStateFlow()
    val counter = mutableCounter.toPlatformStateFlow()
    val progress = mutableProgress.toPlatformStateFlow()

    fun checkWizardSubscriptionVariant() {
        lifecycleScope.launch {
            loadProducts()
        }
    }

    fun onBuyClicked() {
        if (purchaseFlag.isSet()) {
            return
        }

        val item = selectedItem ?: return

        // Set before launching, so a second tap that arrives before the coroutine begins is
        // already rejected.
        purchaseFlag.setFlag(true)

        lifecycleScope.launch {
            progressAnimator.start()
            interactor.purchase(item.id).also { result ->
                when (result) {
                    is OperationResult.Success -> when (result.value) {
                        PurchaseResult.Purchased -> {
                            // no actions
                        }
                        // Reloads the products and rebuilds the visible list before showing the
                        // error text, so the screen reflects the fresh product set.
                        PurchaseResult.NeedsReload -> {
                            loadProducts()
                            updateItems()
                            mutableMessage.value = resources.getString("addUser_serverError")
                        }
                        else -> {
                            mutableMessage.value = resources.getString("addUser_serverError")
                        }
                    }
                    is OperationResult.Failure -> {
                        // Any failure from the interactor closes the screen instead of showing a
                        // message.
                        mutableViewState.value = WizardSubscriptionState.Dismissed
                    }
                }
            }
            // Runs after every handled result and releases the guard so the user can tap buy
            // again.
            progressAnimator.finish()
            purchaseFlag.setFlag(false)
        }
    }

    /**
     * The counter changes only when the state is Content with a non-empty list; selectedItem is
     * updated in every case. Example: with the list [A, B, C], selecting B with animated true
     * emits (1, true).
     */
    fun selectItem(item: WizardSubscriptionItem?, animated: Boolean = false) {
        val content = mutableViewState.value as? WizardSubscriptionState.Content
        content?.items?.takeIf { it.isNotEmpty() }?.let { items ->
            mutableCounter.value = items.indexOfFirst { it == item } to animated
        }
        selectedItem = item
    }

    /**
     * Does nothing when no trial product was loaded; otherwise it switches to the Fallback state
     * and makes the trial the item to buy.
     */
    fun selectTrial() {
        val trial = trialItem ?: return
        mutableViewState.value = WizardSubscriptionState.Fallback(trial)
        selectedItem = trial
    }

    fun onShowLifetimeOptionClicked() {
        if (lifetimeItem == null) return
        this.lifetimeItem = null
        // Passes false so that revealing the lifetime item keeps the current selection.
        lifecycleScope.launch { updateItems(false) }
    }

    fun onStart() {
        if (items != null) {
            lifecycleScope.launch { updateItems() }
        } else {
            lifecycleScope.launch {
                loadProducts()
                updateItems()
            }
        }
    }

    /**
     * Example: the cache holds [T, M, Y, L], with T as the trial and L as the lifetime item.
     * Content then gets [M, Y] with the lifetime flag true, and the selection becomes currentItem
     * if it is in [M, Y], else M.
     */
    fun updateItems(shouldSelectItemExplicitly: Boolean = true) {
        val items = items
            ?.filterNot { it.id == trialItem?.id }
            ?.filterNot { it.id == lifetimeItem?.id }
        mutableViewState.value = WizardSubscriptionState.Content(items, errorMessage, lifetimeItem != null)
        if (shouldSelectItemExplicitly) {
            selectItem(currentItem?.takeIf { items != null && it in items } ?: items?.getOrNull(0))
        }
    }

    private suspend fun loadProducts() {
        val products = interactor.getProducts()
        // An empty list gives NONE, any trial product gives FALLBACK_FREE, and otherwise the
        // result is VISIBLE_FREE.
        mutableVariants.value = when {
            products.isEmpty() -> WizardSubscriptionVariants.NONE
            products.any { it.isTrial } -> WizardSubscriptionVariants.FALLBACK_FREE
            else -> WizardSubscriptionVariants.VISIBLE_FREE
        }
        val currentProduct = interactor.currentProduct()
        // A lifetime product is hidden behind the show option only outside the fallback variant.
        val shouldCreateLifetimeItem = mutableVariants.value != WizardSubscriptionVariants.FALLBACK_FREE
        items = products.map { product ->
            createItem(product).also { item ->
                if (product.id == currentProduct?.id) {
                    currentItem = item
                }
                if (product.isTrial) {
                    trialItem = item
                }
                if (shouldCreateLifetimeItem && product.isLifetime) {
                    lifetimeItem = item
                }
            }
        }
        // With zero or one product the connection error text is kept and shown in Content.
        errorMessage = if (products.size > 1) {
            null
        } else {
            resources.getString("subscriptionPlan_connectionErrorMessage")
        }
    }

    private fun createItem(product: SubscriptionProduct): WizardSubscriptionItem {
        // One month gives the short month word, and a year or twelve months gives the short year
        // word. Any other period leaves the suffix empty, so the price ends with "/ ".
        val suffix: String = when {
            product.period.unit == PeriodUnit.MONTH && product.period.count == 1 -> resources.getString("interval_month_short").lowercase()
            product.period.unit == PeriodUnit.YEAR || (product.period.unit == PeriodUnit.MONTH && product.period.count == 12) -> resources.getString("interval_year_short").lowercase()
            else -> ""
        }
        val price = "${AmountFormatter.format(product.price)} / $suffix"
        // Combines the trial day count with the plural form that resources picks for that count,
        // for example 7 and its "days" form.
        val trialDescription = "${product.trialDays} ${resources.getPlurals("plural_days", product.trialDays)}"
        val (buttonTitle, buttonSubtitle) = buildButtonLabels(product, trialDescription, price)
        return WizardSubscriptionItem(
            id = product.id,
            title = buildTitle(product, trialDescription, price),
            price = buildPriceText(product, trialDescription, price),
            buttonTitle = buttonTitle,
            buttonSubtitle = buttonSubtitle,
            clarification = buildClarification(product, trialDescription),
        )
    }

    private fun buildButtonLabels(
        product: SubscriptionProduct,
        trialDescription: String,
        price: String
    ): Pair<String, String?> {
        // Both trial kinds get a plain start label with no subtitle. Lifetime shows the bare
        // formatted price, while other products use the price with its period suffix plus a
        // free-days subtitle.
        return if (product.isTrial || product.isFreeTrial) {
            resources.getString("wizardSubscription_startTrial") to null
        } else if (product.isLifetime) {
            resources.getString("wizardSubscription_buyLifetimeSubscriptionFor", AmountFormatter.format(product.price)) to
                    resources.getString("wizardSubscription_lifetimeSubscriptionButtonSubtitle")
        } else {
            resources.getString("wizardSubscription_buySubscriptionFor", price) to
                    resources.getString("wizardSubscription_firstFreeDays", trialDescription)
        }
    }

    private fun buildClarification(product: SubscriptionProduct, trialDescription: String): String? {
        return when {
            // The trial check comes first, so a product that is both trial and lifetime gets null
            // here.
            product.isTrial -> null
            product.isLifetime -> ""
            product.isFreeTrial -> resources.getString("wizardSubscription_subscriptionClarificationFree", trialDescription)
            else -> resources.getString("wizardSubscription_subscriptionClarification")
        }
    }

    private fun buildPriceText(
        product: SubscriptionProduct,
        trialDescription: String,
        price: String
    ): String {
        // The checks run in order, so a trial product never reaches the free-trial or lifetime
        // branches, and a lifetime product with free days gets the period subtitle instead of its
        // price.
        return when {
            product.isTrial -> resources.getString("wizardSubscription_trialDescription", trialDescription, trialDescription)
            product.isFreeTrial -> resources.getString("wizardSubscription_thenBasePlan")
            product.isLifetime && product.hasFreeDays -> resources.getString("wizardSubscription_lifetimeSubscriptionPeriodSubtitle")
            product.isLifetime -> resources.getString("wizardSubscription_lifetimeSubscriptionPrice", AmountFormatter.format(product.price))
            product.hasFreeDays -> resources.getString("wizardSubscription_firstFreeDays", trialDescription)
            else -> "${resources.getString("wizardSubscription_thenSubscriptionPrice")} $price"
        }
    }

    private fun buildTitle(
        product: SubscriptionProduct,
        trialDescription: String,
        price: String
    ): String {
        // The price with its suffix becomes the title only for products that are neither trial nor
        // lifetime, that have free days, and that are not free trials.
        return when {
            product.isTrial -> resources.getString("wizardSubscription_freeTitle", trialDescription)
            product.isLifetime && product.hasFreeDays -> resources.getString("wizardSubscription_lifetimeProductPriceTitle", AmountFormatter.format(product.price))
            product.isLifetime -> resources.getString("wizardSubscription_lifetimeProductTitle")
            !product.hasFreeDays || product.isFreeTrial -> resources.getString("wizardSubscription_freeDays", trialDescription)
            else -> price
        }
    }
}
