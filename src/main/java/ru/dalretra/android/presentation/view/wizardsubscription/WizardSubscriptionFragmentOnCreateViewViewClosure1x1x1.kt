/*
 * Composable content that subscribes to the variants, selected product, UI state, button title and
 * loading flows and passes their values to WizardSubscriptionScreen. Each collectAsState starts
 * from the view model's current value, so the first composition already has real data. After
 * building the screen, it asks the fragment to refresh its action bar and close item. That refresh
 * runs on every recomposition of this content.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionState
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionVariants

internal class WizardSubscriptionFragmentOnCreateViewViewClosure1x1x1(
    private val fragment: WizardSubscriptionFragment,
    private val selectedProductState: StateFlow<Pair<Int, Boolean>>,
    private val uiState: StateFlow<WizardSubscriptionState>,
    private val loadingState: StateFlow<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val variants by fragment.viewModel.variants.collectAsState(
            initial = fragment.viewModel.variants.value,
        )
        val selectedProduct by selectedProductState.collectAsState(
            initial = fragment.viewModel.selectedProduct.value,
        )
        // Only the FALLBACK_FREE variant gets 16 dp of padding; every other value gives 0 dp.
        val padding = (if (variants == WizardSubscriptionVariants.FALLBACK_FREE) 16 else 0).dp

        val uiStateValue by uiState.collectAsState(
            initial = fragment.viewModel.uiState.value,
        )
        val buttonTitle by fragment.viewModel.buttonTitle.collectAsState(
            initial = fragment.viewModel.buttonTitle.value,
        )

        // The pair holds the selected product index first and, second, a flag that tells the
        // screen whether to scroll to that product.
        val (selectedProductIndex, scrollToProduct) = selectedProduct

        // Loading indicator
        val loading by loadingState.collectAsState(
            initial = fragment.viewModel.loading.value,
        )

        // Screen
        WizardSubscriptionScreen(
            uiStateValue,
            buttonTitle,
            selectedProductIndex,
            loading,
            fragment.buildTitle(variants),
            fragment.buildTermsText(variants),
            padding,
            scrollToProduct,
            WizardSubscriptionFragmentOnCreateViewViewClosure1x1x1x1(fragment),
        )

        // Updating UI for new state
        fragment.updateActionBarState()
        fragment.updateCloseItemVisibility()
    }
}
