/*
 * Renders the subscription options step of a wizard as Compose UI: a scrollable column with logo,
 * title, a progress indicator or one selectable row per product, an optional error, a
 * clarification line and tappable terms text, with SubscriptionButton composed in the same
 * Surface. The selectedProduct index drives the button title and caption, which row is
 * highlighted, and the clarification text. Each row's positioning handler is given a shared
 * remembered Float state, which is also passed to a coroutine launched whenever the selection
 * changes. Handlers for row taps, the lifetime button, the terms text and the main button are each
 * built with onNavigationEvent.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.launch

import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.SecondaryButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionItem
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionState

@Composable
fun WizardSubscriptionOptionsScreen(
    subscription: WizardSubscriptionState.Content,
    selectedProduct: Int,
    isLoading: Boolean,
    title: String,
    termsAndPrivacyText: AnnotatedString,
    topPadding: Dp = 0.dp,
    scrollToSelected: Boolean = false,
    onNavigationEvent: (WizardSubscriptionEvent) -> Unit,
) {
    // Recomputed on every recomposition. With products null or empty it falls back to the
    // localized buy-subscription string; otherwise it indexes the list directly, so
    // selectedProduct must be a valid index whenever the list is non-empty or this throws
    // IndexOutOfBoundsException. The same reference is also handed to each row's click handler.
    val buttonTitle = AtomicReference<String?>(
        if (subscription.products.isNullOrEmpty()) {
            stringResource(R.string.wizardSubscription_buySubscription)
        } else {
            subscription.products!![selectedProduct].buttonTitle
        }
    )
    // Follows the same rule as buttonTitle, but with no products the caption is null rather than a
    // default string.
    val buttonCaption = AtomicReference<String?>(
        if (subscription.products.isNullOrEmpty()) {
            null
        } else {
            subscription.products!![selectedProduct].buttonCaption
        }
    )
    // Unlike the two values above, getOrNull tolerates an out-of-range index. For example,
    // selectedProduct 3 with two products gives an empty clarification here instead of throwing.
    val clarification = subscription.products?.getOrNull(selectedProduct)?.clarification ?: ""

    val scrollState = rememberScrollState()
    // Remembered so the same state object survives recomposition and is shared by every row's
    // positioning handler and the launched scroll block. It starts at 0f before any row has been
    // laid out.
    val selectedRowPosition = remember { mutableStateOf(0f) }
    // Scope bound to this composable's lifetime, used both by the lifetime-option handler and to
    // launch the block in the LaunchedEffect below.
    val coroutineScope = rememberCoroutineScope()

    // Surface lays out its content like a Box, so SubscriptionButton is placed in the same area as
    // the scrolling column, not below it.
    Surface(modifier = Modifier.fillMaxSize(), color = ZenColor.background) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(top = topPadding)
        ) {
            SubscriptionLogo(
                Modifier
                    .width(57.dp)
                    .height(56.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .align(Alignment.CenterHorizontally)
            )
            Text(
                text = title,
                modifier = Modifier
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h1
            )
            // Loading takes precedence, so while isLoading is true no product rows are shown even
            // if products are present.
            if (isLoading) {
                ProgressView(Modifier.fillMaxWidth().weight(1f))
            } else if (!subscription.products.isNullOrEmpty()) {
                Column(
                    modifier = Modifier.padding(top = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The highlighted row is the one whose list index equals selectedProduct.
                    subscription.products!!.forEachIndexed { index, product ->
                        ProductRow(
                            modifier = Modifier.onGloballyPositioned(
                                remember(index, selectedProduct, selectedRowPosition) {
                                    // Remembered per index, selectedProduct and state object, so
                                    // this handler is rebuilt when the selection changes but
                                    // reused across other recompositions.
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
                            )
                        )
                    }
                    // The lifetime button lives inside the non-loading, non-empty branch, so
                    // hasLifetimeOption alone does not make it appear.
                    if (subscription.hasLifetimeOption) {
                        SecondaryButton(
                            Modifier
                                .wrapContentSize(Alignment.TopCenter)
                                .padding(top = 12.dp),
                            stringResource(R.string.wizardSubscription_showLifetimeOption),
                            onClick = WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x1x2(
                                coroutineScope,
                                onNavigationEvent,
                                scrollState
                            )
                        )
                    }
                }
            }
            // The error check does not depend on isLoading or products, so an error message can
            // appear below the spinner or the product list. With no error, an empty list that is
            // not loading gets a weighted Spacer instead.
            if (subscription.error != null) {
                ErrorView(Modifier.fillMaxWidth().weight(1f), subscription.error!!)
            } else if (subscription.products.isNullOrEmpty() && !isLoading) {
                Spacer(Modifier.weight(1f))
            }
            Text(
                text = clarification,
                modifier = Modifier
                    .padding(start = 24.dp, top = 12.dp, end = 24.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2
            )
            // The 160dp bottom padding is the largest spacing in the column and sits after its
            // last element.
            ClickableText(
                text = termsAndPrivacyText,
                modifier = Modifier
                    .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 160.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                style = MaterialTheme.typography.caption.copy(color = ZenColor.textTertiary),
                onClick = remember(termsAndPrivacyText, onNavigationEvent) {
                    WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x1x2x1(
                        termsAndPrivacyText,
                        onNavigationEvent
                    )
                }
            )
        }
        // The third argument is true only when products is non-null and non-empty. It matches the
        // condition that chose between the default title and the product's title.
        SubscriptionButton(
            buttonTitle.get(),
            buttonCaption.get(),
            !subscription.products.isNullOrEmpty(),
            remember(onNavigationEvent) {
                WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure1x2x1(onNavigationEvent)
            }
        )
    }

    // Keyed on selectedProduct, so the effect runs on first composition and again each time the
    // selection changes. The block is launched into coroutineScope rather than run in the effect's
    // own scope, so it is not cancelled when the effect restarts.
    LaunchedEffect(selectedProduct) {
        coroutineScope.launch(
            block = WizardSubscriptionOptionsScreenWizardSubscriptionOptionsScreenClosure2x1(
                scrollToSelected,
                scrollState,
                selectedRowPosition
            )
        )
    }
}

// Accessors for the selected row position state, shared with the row and scroll callbacks.
internal fun getSelectedRowPosition(selectedRowPosition: MutableState<Float>): Float =
    selectedRowPosition.value

internal fun setSelectedRowPosition(selectedRowPosition: MutableState<Float>, value: Float) {
    selectedRowPosition.value = value
}

/**
 * Centers the message within whatever space the caller's modifier provides. The caller here passes
 * fillMaxWidth plus weight(1f).
 */
@Composable
internal fun ErrorView(
    modifier: Modifier,
    message: String
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = message,
            modifier = Modifier
                .padding(start = 24.dp, top = 16.dp, end = 24.dp)
                .fillMaxWidth(),
            color = ZenColor.textTertiary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body1
        )
    }
}

/**
 * A fixed 50dp spinner centered in the supplied box. Its color follows
 * MaterialTheme.colors.isLight rather than reading the system theme directly.
 */
@Composable
internal fun ProgressView(
    modifier: Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            modifier = Modifier.size(50.dp),
            color = if (MaterialTheme.colors.isLight) ZenColor.progressLight else ZenColor.progressDark
        )
    }
}

/**
 * Draws one product card whose check icon and border color both switch on selected, using the
 * accent color when selected. The caller's modifier comes first in the chain, before fillMaxWidth,
 * padding and clickable. A positioning callback it carries therefore sees the whole padded card
 * slot.
 */
@Composable
internal fun ProductRow(
    modifier: Modifier,
    product: WizardSubscriptionItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    val checkIcon = if (selected) {
        painterResource(R.drawable.ic_check_filled_black)
    } else {
        painterResource(R.drawable.ic_empty_circle)
    }

    val shape = RoundedCornerShape(12.dp)
    val border = if (selected) {
        BorderStroke(1.dp, ZenColor.accent)
    } else {
        BorderStroke(1.dp, ZenColor.border)
    }

    Surface(
        modifier = modifier.then(
            Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 12.dp, end = 24.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                )
        ),
        shape = shape,
        color = ZenColor.cardBackground,
        border = border
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 20.dp, end = 12.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the text column all the row width the icon does not use, so long
            // titles and descriptions wrap instead of pushing the icon out. The icon takes 28dp:
            // 20dp plus 4dp padding on each side.
            Column(
                modifier = Modifier
                    .wrapContentWidth(Alignment.Start)
                    .weight(1f)
                    .padding(end = 16.dp)
            ) {
                Text(
                    text = product.title,
                    modifier = Modifier.wrapContentSize(),
                    color = ZenColor.textPrimary,
                    style = MaterialTheme.typography.h2
                )
                Text(
                    text = product.description,
                    modifier = Modifier
                        .wrapContentSize(Alignment.CenterStart)
                        .padding(top = 6.dp),
                    color = ZenColor.textSecondary,
                    style = MaterialTheme.typography.body1
                )
            }
            Image(
                painter = checkIcon,
                contentDescription = null,
                modifier = Modifier
                    .padding(4.dp)
                    .size(20.dp)
            )
        }
    }
}
