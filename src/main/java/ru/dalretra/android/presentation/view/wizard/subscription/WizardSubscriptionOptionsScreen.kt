/*
 * Draws the subscription wizard's product-choice screen from a SubscriptionState.Subscription in
 * one scrolling column. The column holds a logo and title, then a spinner or the product rows with
 * an optional lifetime-option button, then an error if there is one, then the selected product's
 * clarification and a clickable terms text. A SubscriptionButton is drawn in the same Surface
 * after that column. The caller owns the selection: selectedProduct picks which row is marked and
 * which product supplies the button title, caption and clarification. User actions leave the
 * screen only through onNavigationEvent, and each change of selectedProduct starts a coroutine
 * with the scroll state and the shared row position.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenOutlinedButton
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.Product
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState

/**
 * When subscription.products is non-empty, selectedProduct must be a valid index into it, because
 * the button title and caption index the list directly and would throw otherwise. Only the
 * clarification tolerates an index out of range. topPadding shifts the content down inside the
 * scroll area, and scrollToSelected is only passed on to the scroll coroutine.
 */
@Composable
fun WizardSubscriptionOptionsScreen(
    subscription: SubscriptionState.Subscription,
    selectedProduct: Int,
    isLoading: Boolean,
    title: String,
    termsAndPrivacyText: AnnotatedString,
    topPadding: Dp = 0.dp,
    scrollToSelected: Boolean = false,
    onNavigationEvent: (SubscriptionEvent) -> Unit,
) {
    val products = subscription.products
    // Shared with the product rows' click handlers and read by the bottom button
    val buttonTitle = AtomicReference<String?>(
        if (products.isNullOrEmpty()) {
            // When products is null or empty, the button falls back to the generic
            // buy-subscription string, and the caption below falls back to null.
            stringResource(R.string.wizardSubscription_buySubscription)
        } else {
            // For example, with three products and selectedProduct = 1, this takes the second
            // product's buttonTitle. Neither reference is remembered, so each composition creates
            // both again from the current selection.
            products[selectedProduct].buttonTitle
        }
    )
    val buttonCaption = AtomicReference<String?>(
        if (products.isNullOrEmpty()) {
            null
        } else {
            products[selectedProduct].buttonCaption
        }
    )
    // Falls back to an empty string when products is null, the index is out of range or the
    // product has no clarification, so the caption Text below is always composed, possibly empty.
    val clarification = products?.getOrNull(selectedProduct)?.clarification ?: ""
    val scrollState = rememberScrollState()
    // A remembered Float state that starts at 0 and survives recompositions; it is passed both to
    // each row's positioning callback and to the scroll coroutine.
    val selectedRowPosition = remember { mutableStateOf(0F) }
    val coroutineScope = rememberCoroutineScope()
    // Used as the bottom padding of the terms text, so the scroll content ends with this much free
    // space under the button that the Surface draws over the column.
    val mainButtonHeight = 160.dp

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(top = topPadding),
        ) {
            Logo(
                modifier = Modifier
                    .width(57.dp)
                    .height(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .align(Alignment.CenterHorizontally)
            )

            Text(
                text = title,
                style = ZenTypography.RegularTextStyles.largeTitleStyle,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp, top = 24.dp)
                    .fillMaxWidth(),
            )
            // While loading, the spinner replaces the product list entirely, even if products are
            // already present.
            if (isLoading) {
                ProgressView(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1F))
            } else {
                if (!products.isNullOrEmpty()) {
                    Column(
                        modifier = Modifier
                            .padding(top = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Each row gets a click handler built from the navigation callback, its
                        // own product and the two button references; unlike the positioning
                        // callback, this handler is built anew on every composition.
                        products.forEachIndexed { index, product ->
                            ProductRow(
                                modifier = Modifier.onGloballyPositioned(
                                    remember(index, selectedProduct, selectedRowPosition) {
                                        // Remembered per row, so a row gets a new positioning
                                        // callback only when its index, the selected index or the
                                        // shared position state changes.
                                        WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x1x1x1(
                                            index,
                                            selectedProduct,
                                            selectedRowPosition
                                        )
                                    }
                                ),
                                product = product,
                                selected = index == selectedProduct,
                                onClick = WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x1x2(
                                    onNavigationEvent,
                                    product,
                                    buttonTitle,
                                    buttonCaption
                                ),
                            )
                        }
                        // The lifetime-option button sits inside the product list, so it is absent
                        // while loading or when there are no products, whatever
                        // hasHiddenLifetimeOption says. Its handler also receives the coroutine
                        // scope and the scroll state.
                        if (subscription.hasHiddenLifetimeOption) {
                            ZenOutlinedButton(
                                modifier = Modifier
                                    .wrapContentSize(Alignment.TopCenter)
                                    .padding(top = 12.dp),
                                title = stringResource(R.string.wizardSubscription_showLifetimeOption),
                                onClick = WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x2(
                                    coroutineScope,
                                    onNavigationEvent,
                                    scrollState
                                )
                            )
                        }
                    }
                }
            }
            // ErrorView returns Unit, so let yields a non-null value and the run branch executes
            // only when errorMessage is null. An error can therefore appear together with the
            // spinner or the product list.
            subscription.errorMessage?.let { errorMessage ->
                ErrorView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1F),
                    message = errorMessage
                )
            } ?: run {
                // With no error, no products and no loading, the Spacer takes the weighted space
                // that the spinner or error view would otherwise fill.
                if (products.isNullOrEmpty() && !isLoading) {
                    Spacer(
                        modifier = Modifier
                            .weight(1f),
                    )
                }
            }
            Text(
                text = clarification,
                style = ZenTypography.RegularTextStyles.captionStyle,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp, top = 12.dp)
                    .fillMaxWidth()
            )
            // Taps on the terms text go to a handler remembered on the text and the callback;
            // ClickableText passes that handler the character offset of the tap.
            ClickableText(
                text = termsAndPrivacyText,
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp, top = 12.dp, bottom = mainButtonHeight)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                style = ZenTypography.RegularTextStyles.footnoteStyle.copy(color = ZenColor.sheet),
                onClick = remember(termsAndPrivacyText, onNavigationEvent) {
                    WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x2x1(
                        termsAndPrivacyText,
                        onNavigationEvent
                    )
                },
            )
        }
        // Title and caption are read from the references after the rows were composed. The third
        // argument is true only when there is at least one product, and the click handler is
        // remembered on onNavigationEvent alone.
        SubscriptionButton(
            buttonTitle.get().orEmpty(),
            buttonCaption.get(),
            !products.isNullOrEmpty(),
            remember(onNavigationEvent) {
                WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x2x1(onNavigationEvent)
            }
        )
    }
    // Restarted whenever the selected product changes
    LaunchedEffect(selectedProduct) {
        // The coroutine is launched in the screen's remembered scope rather than the effect's own,
        // so restarting the effect does not cancel a scroll coroutine that is already running.
        coroutineScope.launch(
            block = WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure2x1(
                scrollToSelected,
                scrollState,
                selectedRowPosition
            )
        )
    }
}

/**
 * Draws one selectable product card: title and subtitle on the left and a check or empty-circle
 * icon on the right. The border uses the primary color only when the card is selected.
 */
@Composable
private fun ProductRow(
    modifier: Modifier,
    product: Product,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val checkIcon = if (selected) {
        painterResource(R.drawable.ic_check_filled_black)
    } else {
        painterResource(R.drawable.ic_empty_circle)
    }
    // Passed to clickable together with indication = null, so a tap runs onClick without a ripple
    // or any other press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 12.dp, end = 24.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        shape = RoundedCornerShape(12.dp),
        color = ZenColor.warning,
        border = if (selected) {
            BorderStroke(1.dp, ZenColor.primary)
        } else {
            BorderStroke(1.dp, ZenColor.hover)
        }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 20.dp, end = 12.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The weight gives the text column all the width that the 20dp icon and its padding
            // leave free, so long titles wrap instead of pushing the icon out.
            Column(
                modifier = Modifier
                    .wrapContentWidth(Alignment.Start)
                    .weight(1f)
                    .padding(end = 16.dp)
            ) {
                Text(
                    product.title,
                    modifier = Modifier.wrapContentSize(),
                    style = ZenTypography.RegularTextStyles.bodyLarge,
                    color = ZenColor.primary,
                )

                Text(
                    text = buildAnnotatedString {
                        append(product.subtitle)
                        if (product.trialSubtitle != null) {
                            // Only the first occurrence of the trial text inside the subtitle is
                            // recolored. For example, subtitle "Save 20%, trial 3 days" with
                            // trialSubtitle "trial 3 days" gives start 10 and end 22. The trial
                            // text is expected to appear within the subtitle.
                            val trialStart = product.subtitle.indexOf(product.trialSubtitle!!)
                            val trialEnd = product.trialSubtitle!!.length + trialStart
                            addStyle(SpanStyle(color = ZenColor.info), trialStart, trialEnd)
                        }
                    },
                    modifier = Modifier
                        .wrapContentSize(Alignment.TopStart)
                        .padding(top = 6.dp),
                    color = ZenColor.Text.secondary,
                    style = ZenTypography.RegularTextStyles.footnote,
                )
            }
            Image(
                modifier = Modifier.padding(4.dp).size(20.dp),
                painter = checkIcon,
                contentDescription = null
            )
        }
    }
}

/**
 * Centers a 50dp spinner in whatever space the modifier gives and picks its color from the system
 * dark-theme setting.
 */
@Composable
private fun ProgressView(modifier: Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(50.dp),
            color = if (isSystemInDarkTheme()) ZenColor.error else ZenColor.scrim
        )
    }
}

/**
 * Shows the message centered within the weighted space it is given, with side and top padding.
 */
@Composable
private fun ErrorView(
    modifier: Modifier,
    message: String,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = message,
            modifier = Modifier
                .padding(start = 24.dp, top = 16.dp, end = 24.dp)
                .fillMaxWidth(),
            style = ZenTypography.RegularTextStyles.footnote,
            color = ZenColor.sheet,
            textAlign = TextAlign.Center
        )
    }
}
