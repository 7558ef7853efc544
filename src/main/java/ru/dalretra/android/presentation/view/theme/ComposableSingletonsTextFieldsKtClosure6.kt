/*
 * Renders a Text whose content is the localized R.string.password resource, resolved through
 * stringResource during composition. It is drawn in ZenColor.Fields.fill with
 * ZenTypography.RegularTextStyles.footnoteStyle.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import resources.stringResource
import ru.dalretra.android.R

internal object ComposableSingletonsTextFieldsKtClosure6 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = stringResource(R.string.password),
            color = ZenColor.Fields.fill,
            style = ZenTypography.RegularTextStyles.footnoteStyle
        )
    }
}
