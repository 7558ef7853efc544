/*
 * Shows one IconTextField with the calendar drawable, the label "Date" and a fixed supporting
 * text, passing no value or change callback.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.Composable
import ru.dalretra.android.R

internal object ComposableSingletonsTextFieldsKtClosure13 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconTextField(
            icon = R.drawable.ic_calendar,
            label = "Date",
            supportingText = "01.01.2022",
        )
    }
}
