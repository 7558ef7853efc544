/*
 * Shows a wizard step where the user picks a data entry method from a list of option cards, then
 * continues with a button pinned to the bottom of the screen. The top-level composable takes a
 * ChooseDataEntryMethod state and lays out the title and option cards in a padded column. It
 * places the proceed button over that column in the same Box. Tapping a card or its radio button
 * passes that option's method to a remembered handler built from onNavigationEvent, and the button
 * uses a second remembered handler. No selection is held here: every option's isSelected comes
 * from state, so the highlight changes only when a new state arrives.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenButtonBlurLayout
import ru.dalretra.android.presentation.view.theme.ZenRadioButton
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState.ChooseDataEntryMethod
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState.ChooseDataEntryMethod.Option
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState.DataEntryMethod
import ru.dalretra.android.presentation.view.wizard.connection.WizardConnectionEntryMethodEvent as Event

@Composable
fun WizardConnectionEntryMethodScreen(
    state: ChooseDataEntryMethod?,
    onNavigationEvent: (navigationEvent: Event) -> Unit
) {
    // A null state emits no UI at all, so the screen stays empty until the options are supplied.
    if (state == null) return

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = ZenColor.Background.primary
    ) {
        // The Box lets the button layer overlap the full-size column, so with many options the
        // last cards can sit under the bottom-aligned button area.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 24.dp),
            ) {
                ScreenTitle(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                )

                Options(
                    options = state.options,
                    onOptionCheckedChange = remember(onNavigationEvent) {
                        WizardConnectionEntryMethodScreenWizardConnectionEntryMethodScreenClosure2x1x1x1x1(onNavigationEvent)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp)
                )
            }

            Buttons(
                proceedButtonTitle = state.proceedButtonTitle,
                onProceedClick = remember(onNavigationEvent) {
                    WizardConnectionEntryMethodScreenWizardConnectionEntryMethodScreenClosure2x1x2x1(onNavigationEvent)
                },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}

@Composable
private fun ScreenTitle(
    modifier: Modifier = Modifier
) {
    Text(
        modifier = modifier,
        color = ZenColor.Text.primary,
        text = stringResource(R.string.wizardConnectionQuestion_title),
        style = ZenTypography.CompactTextStyles.title
    )
}

@Composable
private fun Options(
    options: List<Option>,
    onOptionCheckedChange: (method: DataEntryMethod) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Cards follow the list order, and an empty list shows only the title. Modifier order
        // matters here: the 12.dp top padding comes before clickable, so the gaps between cards
        // ignore taps. The clip comes before background and clickable, so the fill and the press
        // ripple get the 8.dp rounded corners. The last 16.dp padding sits inside the clickable
        // area, so the card's inner margin also reacts to taps.
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth()
                    .wrapContentWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .border(width = 1.dp, color = ZenColor.SeparatorAndBorder.separator, shape = RoundedCornerShape(8.dp))
                    .background(color = ZenColor.Background.elevated)
                    .clickable { onOptionCheckedChange(option.method) }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MethodIcon(option.method, option.isSelected)

                // weight(1f) gives the text all the width left after the icon and radio button, so
                // long titles wrap instead of pushing the radio button off the card.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 20.dp, end = 16.dp)
                ) {
                    Text(
                        text = option.title,
                        color = ZenColor.Text.primary,
                        style = ZenTypography.RegularTextStyles.bodyLarge
                    )
                    Text(
                        modifier = Modifier.padding(top = 4.dp),
                        text = option.description,
                        color = ZenColor.Text.secondary,
                        style = ZenTypography.RegularTextStyles.footnote
                    )
                }

                // The radio button sends the same method as a card tap, whatever its checked
                // value, so tapping an already selected option reports it again.
                ZenRadioButton(
                    isChecked = option.isSelected,
                    onCheckedChange = { onOptionCheckedChange(option.method) }
                )
            }
        }
    }
}

@Composable
private fun Buttons(
    proceedButtonTitle: String,
    onProceedClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The 72.dp bottom padding lifts the button well above the screen's bottom edge, and the
    // modifier carries the Box's BottomCenter alignment.
    ZenButtonBlurLayout(
        contentPadding = PaddingValues(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 72.dp),
        modifier = modifier
    ) {
        ZenFilledButton(
            title = proceedButtonTitle,
            modifier = Modifier.fillMaxWidth(),
            onClick = onProceedClick
        )
    }
}

@Composable
private fun MethodIcon(method: DataEntryMethod, isSelected: Boolean) {
    // This when has no else branch, so a new DataEntryMethod value will not compile until it gets
    // an icon here and a colour below.
    val iconId = when (method) {
        DataEntryMethod.IMPORT -> R.drawable.ic_clock2
        DataEntryMethod.MANUAL -> R.drawable.ic_edit_sheet
    }
    // Selected cards use the full colour and unselected ones the same colour at 0.3 alpha, and
    // changes are animated. For example, moving the selection from IMPORT to MANUAL fades teal
    // from alpha 1 to 0.3 and the sheet colour from 0.3 to 1.
    val backgroundColor = animateColorAsState(
        when (method) {
            DataEntryMethod.IMPORT -> ZenColor.Accents.teal()
            DataEntryMethod.MANUAL -> ZenColor.sheet
        }.copy(
            alpha = if (isSelected) 1f else 0.3f
        )
    )
    val tint = animateColorAsState(if (isSelected) ZenColor.Icons.iconAccent else ZenColor.Icons.iconActive)

    // Clipping before background makes a 40.dp circle, and the inner 8.dp padding leaves 24.dp for
    // the drawing. The null description marks the icon as decorative, since the title text beside
    // it carries the meaning.
    Icon(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(color = backgroundColor.value)
            .padding(8.dp),
        painter = painterResource(id = iconId),
        tint = tint.value,
        contentDescription = null
    )
}
