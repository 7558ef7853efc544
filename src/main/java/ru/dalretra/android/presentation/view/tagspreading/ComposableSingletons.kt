/*
 * Holds shared composable lambdas for the tag-spreading snackbar. There are two text buttons,
 * labelled from the no and yes string resources in the same button colour and large title style,
 * and a preview that renders the snackbar with a sample message.
 */
package ru.dalretra.android.presentation.view.tagspreading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography

internal object ComposableSingletons {

    internal object TagSpreadingSnackbarLambdas {

        /**
         * As vals of an object, these lambdas are created once and the same instances are reused
         * wherever they are passed.
         */
        val lambda_1: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.no),
                color = ZenColor.textButtonColor(),
                style = ZenTypography.largeTitleStyle
            )
        }

        /**
         * Looks identical to lambda_1; only the string resource differs.
         */
        val lambda_2: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.yes),
                color = ZenColor.textButtonColor(),
                style = ZenTypography.largeTitleStyle
            )
        }

        // Preview content with a sample message
        val lambda_3: @Composable () -> Unit = {
            TagSpreadingSnackbar(
                "Выставить для всех операций с мерчантом «TOKYO CITY» категорию Кафе и рестораны?"
            )
        }
    }
}
