package ru.dalretra.android.presentation.view.wizard.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenTypography

/**
 * The intro of the connection step, written from its callers (WizardConnectionIntroFragment and
 * the composable singletons): a progress wheel while loading, then the intro text and the button
 * that starts the connection with [WizardConnectionFlow.Start].
 */
@Composable
internal fun wizardConnectionIntroScreen(
    showContent: MutableState<Boolean>,
    loading: Boolean,
    onEvent: (WizardConnectionFlow) -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().background(ZenColor.background)) {
        if (showContent.value) {
            Column(modifier = Modifier.fillMaxSize()) {
                ru.dalretra.android.presentation.view.wizard.connection.showContent()
                showButtons { onEvent(WizardConnectionFlow.Start.INSTANCE) }
            }
        } else if (loading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }
}

@Composable
internal fun showContent() {
    Text(
        modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 32.dp, end = 24.dp),
        text = stringResource(R.string.planSummary_connectBankText),
        color = ZenColor.Text.primary,
        style = ZenTypography.RegularTextStyles.largeTitleStyle,
        textAlign = TextAlign.Center,
    )
}

@Composable
internal fun showButtons(onClick: () -> Unit) {
    ZenFilledButton(
        modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 32.dp, end = 32.dp),
        title = stringResource(R.string.connect),
        onClick = onClick,
    )
}
