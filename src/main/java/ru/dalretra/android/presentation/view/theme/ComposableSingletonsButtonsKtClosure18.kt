/*
 * Places the addExpenseButtonsContent composable on a Material Surface coloured from
 * MaterialTheme.colorScheme, giving that button column a themed background.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal val ComposableSingletonsButtonsKtClosure18: @Composable () -> Unit = {
    Surface(
        color = MaterialTheme.colorScheme.c(),
        content = `ComposableSingletons$ButtonsKt`.addExpenseButtonsContent,
    )
}
