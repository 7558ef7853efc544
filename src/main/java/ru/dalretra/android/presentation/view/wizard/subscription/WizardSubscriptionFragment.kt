/*
 * Shows the subscription step of a wizard as a Compose screen driven by
 * WizardSubscriptionViewModel, which must be handed in through bindViewModel before the view is
 * created. The view model's flows feed the screen and also drive the action bar: the up arrow
 * shows only in the Free state, and the close item shows only for FALLBACK_FREE together with the
 * Subscription state. Screen events and menu clicks go to the view model. dispatchResult ends the
 * step when content turns Unavailable, on close, or on resume unless isSubscriptionExpiring holds.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscriptionPlanView
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionVariants
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionVariants.FALLBACK_FREE
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionVariants.VISIBLE_FREE
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionViewModel

class WizardSubscriptionFragment : BaseZenFragment() {
    /**
     * Stays null until bindViewModel receives a matching object; every use below tolerates null
     * except onCreateView, which then creates no view.
     */
    private var viewModel: WizardSubscriptionViewModel? = null

    /**
     * Has no backing field of its own: reads and writes go through loadingState, so a change set
     * from outside recomposes the screen.
     */
    private var loading: Boolean
        get() = loadingState.value
        set(value) {
            loadingState.value = value
        }
    /**
     * Declared after loading, which is fine because loading's accessors only run on access, not
     * during construction.
     */
    private val loadingState = mutableStateOf(false)

    private var variants: WizardSubscriptionVariants? = null
        set(value) {
            // The action bar is refreshed only when the variant really changes; composition
            // refreshes it again after every pass anyway.
            if (field != value) {
                updateHomeButton()
                updateCloseItemVisibility()
            }
            field = value
        }

    private var closeItem: MenuItem? = null

    /**
     * Accepts any object and silently ignores anything that is not a WizardSubscriptionViewModel.
     */
    fun bindViewModel(viewModel: Any?) {
        if (viewModel is WizardSubscriptionViewModel) {
            this.viewModel = viewModel
            addSubscription(viewModel)
            // Seeds variants with the current value, so the action bar reflects it before the
            // screen composes.
            variants = viewModel.variants.value
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The action bar is reachable only once a context exists, so the up arrow is set here as
        // early as possible.
        updateHomeButton()
    }

    override fun dispatchResult(vararg arguments: Any?) {
        // Cleared before handing off to the base class, so leaving the step never keeps the
        // retained flag set by onResume.
        retainSubscription = false
        super.dispatchResult(*arguments)
    }

    // No subscription and the paid period ends less than 23 hours after the account was created
    private fun isSubscriptionExpiring(): Boolean {
        SessionCache.getCurrentUser().apply {
            // paidTill and created are compared in seconds: 23 hours is 82,800,000 ms divided by
            // 1000, i.e. 82,800. With created = 1,000 and paidTill = 83,000, the check is 83,000 <
            // 83,800, which is true.
            return subscription == null && paidTill != null && paidTill!! < created!! + 23 * DateUtils.HOUR_IN_MILLIS / 1000
        }
    }

    private fun updateHomeButton() {
        // Does nothing when the host is not an AppCompatActivity or has no support action bar.
        val actionBar = (context as? AppCompatActivity)?.supportActionBar ?: return
        val uiState = viewModel?.content?.value
        actionBar.setDisplayHomeAsUpEnabled(uiState is SubscriptionState.Free)
    }

    private fun updateCloseItemVisibility() {
        // Does nothing until onCreateOptionsMenu has stored the item, or after
        // onDestroyOptionsMenu has cleared it.
        val closeItem = closeItem ?: return
        val uiState = viewModel?.content?.value
        closeItem.isVisible = variants == FALLBACK_FREE && uiState is SubscriptionState.Subscription
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.close, menu)
        closeItem = menu.findItem(R.id.close_item)
        // The content state may already be known, so visibility is applied at once instead of
        // waiting for the next composition.
        updateCloseItemVisibility()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without a bound view model the fragment shows no view at all.
        val viewModel = viewModel ?: return null
        val uiState = viewModel.content
        val selectedProduct = viewModel.selection
        val isLoading = viewModel.loading
        // Leaves the wizard as soon as subscriptions become unavailable. This is tied to the
        // view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            uiState.collect {
                if (it == SubscriptionState.Unavailable) {
                    dispatchResult()
                }
            }
        }
        return ComposeView(requireContext()).apply {
            id = R.id.wizard_subscription_fragment
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setContent {
                ZenTheme {
                    // Writing to the fragment property from composition routes variant changes
                    // through its setter and so into the action bar.
                    val variants = viewModel.variants.collectAsState(viewModel.variants.value).value
                    this@WizardSubscriptionFragment.variants = variants
                    // The selection flow holds a pair: the chosen product and a flag passed on as
                    // scrollToSelected.
                    val (selectedTab, isSelected) = selectedProduct.collectAsState(selectedProduct.value).value
                    val paddings = if (variants == FALLBACK_FREE) 16.dp else 0.dp
                    val state = uiState.collectAsState(uiState.value).value
                    val productName = viewModel.errorMessage.collectAsState(viewModel.errorMessage.value).value
                    WizardSubscriptionScreen(
                        state = state,
                        message = productName,
                        selectedProduct = selectedTab,
                        isLoading = isLoading.collectAsState(isLoading.value).value || loading,
                        title = getTitleText(variants),
                        termsAndPrivacyText = buildTermsText(variants),
                        topPadding = paddings,
                        scrollToSelected = isSelected,
                        onNavigationEvent = { event ->
                            when (event) {
                                is SubscriptionEvent.OnProductSelect -> {
                                    viewModel.selectProduct(event.product)
                                }
                                is SubscriptionEvent.OnLinkClick -> {
                                    openUrl(url = event.url)
                                }
                                is SubscriptionEvent.OnBack -> {
                                    viewModel.onBuyClicked()
                                }
                                is SubscriptionEvent.OnRetry -> {
                                    viewModel.onShowLifetimeOptionClicked()
                                }
                                is SubscriptionEvent.OnClose -> dispatchResult()
                            }
                        },
                    )
                    // Runs after each composition pass, so a change in the content state also
                    // updates the up arrow and the close item.
                    updateHomeButton()
                    updateCloseItemVisibility()
                }
            }
        }
    }

    override fun onDestroyOptionsMenu() {
        // Drops the reference so later visibility updates cannot touch an item of a destroyed
        // menu.
        closeItem = null
        super.onDestroyOptionsMenu()
    }

    override fun onDetach() {
        val actionBar = (context as? AppCompatActivity)?.supportActionBar
        // Hides the up arrow before the base detach, while the context is still reachable.
        actionBar?.setDisplayHomeAsUpEnabled(false)
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            viewModel?.updateContent()
            // Returning true marks the click as handled, so the base class never sees it.
            return true
        }
        if (item.itemId == R.id.close_item) {
            viewModel?.onSkipClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // onStart is called on every resume, not only the first one.
        viewModel?.onStart()
        if (isSubscriptionExpiring()) {
            // The step is kept only for an account whose paid period is about to expire; otherwise
            // the wizard moves on immediately.
            retainSubscription = true
        } else {
            dispatchResult()
        }
    }

    fun updateLoading(value: Boolean) {
        // Skips writing an equal value, so the state is not touched needlessly.
        if (loading != value) {
            loading = value
        }
    }

    private fun openUrl(url: String) {
        // Does nothing while the fragment has no context.
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun getTitleText(variants: WizardSubscriptionVariants?): String = when (variants) {
        FALLBACK_FREE -> resources.getString(R.string.wizardSubscription_subscribeTitle)
        VISIBLE_FREE -> resources.getString(R.string.wizardSubscription_tryItTitle)
        else -> ""
    }

    private fun buildTermsText(variants: WizardSubscriptionVariants?): AnnotatedString {
        val terms = resources.getString(R.string.subscriptionPlan_terms)
        val privacy = resources.getString(R.string.subscriptionPlan_privacy)
        // The two link words are inserted into the surrounding template, then located again so
        // they can be styled.
        val termsAndPrivacy = resources.getString(R.string.subscriptionPlan_termsAndPrivacy, terms, privacy)
        val annotatedString = AnnotatedString(termsAndPrivacy)
        // The rebuild below assumes both words occur and terms comes before privacy. For example,
        // with terms of length 5 at index 4 and privacy of length 7 at index 12 in 20 characters,
        // startLink is 4, endLink is 9 and endPrivacyLink is 19.
        val startLink = annotatedString.indexOf(terms)
        val endLink = startLink + terms.length
        val endPrivacyLink = annotatedString.indexOf(privacy) + privacy.length
        return buildAnnotatedString {
            withStyle(ParagraphStyle(textAlign = TextAlign.Center, lineHeight = 16.sp)) {
                append(annotatedString.substring(0 until startLink))
                // Each link word is wrapped in a "URL" annotation holding its address and drawn in
                // the primary color; pop closes the annotation.
                pushStringAnnotation("URL", SubscriptionPlanView.termsUrl.toString())
                withStyle(SpanStyle(color = ZenColor.primary)) {
                    append(terms)
                }
                pop()
                // The end index subtracts privacy.length again, giving the start of privacy; in
                // the example this copies characters 9 to 11.
                append(annotatedString.substring(endLink until endPrivacyLink - privacy.length))
                pushStringAnnotation("URL", SubscriptionPlanView.privacyUrl.toString())
                withStyle(SpanStyle(color = ZenColor.primary)) {
                    append(privacy)
                }
                pop()
                // Copies whatever follows privacy, from endPrivacyLink to the end; in the example
                // that is character 19.
                append(annotatedString.substring(endPrivacyLink until annotatedString.length))
            }
        }
    }
}
