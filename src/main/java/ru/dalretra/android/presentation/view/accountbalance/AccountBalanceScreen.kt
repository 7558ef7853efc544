/*
 * Builds the screen for editing an account balance. It shows a scrolling column with a
 * calculator-keyboard field for the current balance and a collapsible card explaining how that
 * balance is made up. For accounts that carry both an available amount and a credit limit, it adds
 * two more calculator fields. Each edit goes straight to the caller's callbacks as a Decimal, and
 * the screen keeps no amounts of its own, only the card's expanded flag. A save button sits in a
 * 100dp strip at the bottom of the outer Box, and its click is forwarded through onSaveClick.
 */
package ru.dalretra.android.presentation.view.accountbalance

import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import amount.Amount
import app.budget.Instrument2
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.CalculatorKeyboardTextField
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodySmall
import ru.dalretra.android.presentation.view.theme.createBackgroundBrush
import ru.dalretra.android.presentation.view.theme.subtitle
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceVO
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.getDefault

/**
 * Everything is drawn from the given AccountBalanceVO, so edited values only show up once the
 * caller passes a new account back in after a callback fires. The locale feeds both the editable
 * fields and the formatting of the two read-only sums.
 */
@Composable
fun AccountBalanceScreen(
    scrollBehavior: TopAppBarScrollBehavior,
    account: AccountBalanceVO,
    locale: Locale2 = Locale2.getDefault(),
    /* Свойство нужно для остановки автоматического появления
    * и скрытия клавиатуры калькулятора */
    setKeyboard: Boolean = true,
    onBalanceChange: (Decimal) -> Unit,
    onAvailableChange: (Decimal) -> Unit,
    onCreditLimitChange: (Decimal) -> Unit,
    onSaveClick: () -> Unit
) {
    // Painted behind the save button, so the strip has its own background over whatever content
    // lies beneath it.
    val backgroundBrush = createBackgroundBrush()
    // Children are stacked in order, the Column first and then the button strip, so the strip is
    // drawn on top of the fields wherever the two overlap.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
            .verticalScroll(rememberScrollState())
            .nestedScroll(scrollBehavior.nestedScrollConnection)
    ) {
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A true setKeyboard maps to customKeyboardId 0 and false maps to -1. CreditPanel
            // repeats this mapping, so with setKeyboard = false all three fields get -1.
            CalculatorKeyboardTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 0.dp),
                title = stringResource(id = R.string.editAccount_currentBalance),
                amount = account.balance,
                onSumChanged = onBalanceChange,
                locale = locale,
                customKeyboardId = if (setKeyboard) 0 else -1
            )
            // Both sums are turned into strings here with the screen locale, so the card below
            // only displays text.
            InfoCard(
                startBalance = account.startBalance.format(locale = locale),
                transactionSum = account.transactionSum.format(locale = locale)
            )
            Spacer(modifier = Modifier.height(20.dp))

            // The credit panel is shown only when both values are present, so an account with just
            // one of them gets neither field. The !! operators below rely on this check.
            if (account.available != null && account.creditLimit != null) {
                CreditPanel(
                    available = account.available!!,
                    creditLimit = account.creditLimit!!,
                    locale = locale,
                    setKeyboard = setKeyboard,
                    onAvailableChange = onAvailableChange,
                    onCreditLimitChange = onCreditLimitChange
                )
            }
            // Leaves 80dp after the last field, giving the column room at its end for the 100dp
            // button strip drawn at the bottom.
            Spacer(modifier = Modifier.height(80.dp))
        }

        Box(
            modifier = Modifier
                .height(100.dp)
                .fillMaxWidth()
                .background(brush = backgroundBrush)
                .align(Alignment.BottomCenter)
        ) {
            // A click only calls onSaveClick; gathering and checking the entered values happens
            // outside this screen.
            ZenFilledButton(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(),
                title = stringResource(id = R.string.confirm_save),
                onClick = onSaveClick
            )
        }
    }
}

/**
 * Shows a tappable caption with the animated sums card under it. The expanded flag lives in
 * remember, so it starts false, flips on every tap, and is reset when InfoCard leaves the
 * composition.
 */
@Composable
private fun InfoCard(
    startBalance: String,
    transactionSum: String
) {
    var expanded by remember { mutableStateOf(false) }
    Text(
        text = stringResource(id = R.string.accountBalance_howBalanceIsCalculated),
        modifier = Modifier
            .clickable { expanded = !expanded }
            .padding(vertical = 12.dp)
            .fillMaxWidth(),
        style = bodySmall
    )
    Spacer(modifier = Modifier.height(6.dp))
    // Two taps take the card from 0dp to 172dp and back to 0dp, since expanded goes false, true,
    // false.
    AnimatingBox(
        boxState = expanded,
        startBalance = startBalance,
        transactionSum = transactionSum
    )
}

@Composable
private fun AnimatingBox(
    boxState: Boolean,
    startBalance: String,
    transactionSum: String
) {
    val state = updateTransitionData(boxState)
    // The Box height, not the card's own size, follows the transition, and the card is laid out
    // inside whatever height the animation currently gives.
    Box(modifier = Modifier.height(state.height)) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8),
            colors = CardDefaults.cardColors(
                containerColor = ZenColor.Background.secondary,
                contentColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 0.dp
            )
        ) {
            // The expanded height is fixed at 172dp in updateTransitionData rather than measured
            // from this column. Changing the padding, spacers or text styles here may therefore
            // need that number changed too.
            Column(
                modifier = Modifier.padding(
                    horizontal = 20.dp,
                    vertical = 20.dp
                ),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(id = R.string.accountBalance_startBalance),
                    style = ZenTypography.sectionTitleStyle
                )
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = startBalance,
                    style = ZenTypography.CompactTextStyles.hint
                )
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = stringResource(id = R.string.accountBalance_transactionSum),
                    style = ZenTypography.sectionTitleStyle
                )
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = transactionSum,
                    style = ZenTypography.CompactTextStyles.hint
                )
            }
        }
    }
}

/**
 * Turns the Boolean into an animated height. updateTransition follows boxState, and animateDp
 * moves toward 172dp when it is true and toward 0dp when it is false. The HeightState is
 * remembered per transition, so the same wrapper is returned on each recomposition while the State
 * it holds keeps changing.
 */
@Composable
private fun updateTransitionData(boxState: Boolean): HeightState {

    val transition = updateTransition(targetState = boxState, label = "")

    val height = transition.animateDp(label = "") { state ->
        if (state) 172.dp else 0.dp
    }

    return remember(transition) { HeightState(height) }
}

/**
 * Shows the credit-card terms heading and two calculator fields, one for the available amount and
 * one for the credit limit, and each field reports edits through its own callback. Unlike the
 * balance field, these two fields get 8dp of vertical padding each.
 */
@Composable
private fun CreditPanel(
    available: Amount<Instrument2.Data>,
    creditLimit: Amount<Instrument2.Data>,
    locale: Locale2,
    /* Свойство нужно для остановки автоматического появления
    * и скрытия клавиатуры калькулятора */
    setKeyboard: Boolean = true,
    onAvailableChange: (Decimal) -> Unit,
    onCreditLimitChange: (Decimal) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.accountBalance_creditCardTerms),
            style = subtitle
        )
        Spacer(modifier = Modifier.height(14.dp))
        CalculatorKeyboardTextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            title = stringResource(id = R.string.accountBalance_available),
            amount = available,
            onSumChanged = onAvailableChange,
            locale = locale,
            customKeyboardId = if (setKeyboard) 0 else -1
        )
        CalculatorKeyboardTextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            title = stringResource(id = R.string.accountBalance_creditLimit),
            amount = creditLimit,
            onSumChanged = onCreditLimitChange,
            locale = locale,
            customKeyboardId = if (setKeyboard) 0 else -1
        )
    }
}
