/*
 * Holds two composable lambdas: one just calls showContent(), the other renders the intro screen
 * with content already visible, no loading, and events ignored.
 */
package ru.dalretra.android.presentation.view.wizard.connection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

internal val showContentLambda: @Composable () -> Unit = {
    showContent()
}

internal val introScreenShownLambda: @Composable () -> Unit = {
    val showContent = remember { mutableStateOf(true) }

    wizardConnectionIntroScreen(
        showContent = showContent,
        loading = false,
        onEvent = {},
    )
}
