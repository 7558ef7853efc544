/*
 * Holds ready-made composable lambdas for the plan category screens: a 16 dp vertical spacer for
 * lazy list items and three 24 dp icons tinted with the accent color. Each lambda is stored once
 * in a val on a nested object, so callers reuse one instance instead of building a new lambda on
 * each composition.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor

/**
 * Nested objects group the lambdas by the screen that uses them and keep no mutable state, so they
 * can be read in any order.
 */
internal object ComposableSingletons {
    /**
     * The LazyItemScope receiver means lambda1 can only be passed where lazy list item content is
     * expected.
     */
    object PlanCategoryChildrenScreenKt {
        // Spacer item of the category children list
        val lambda1: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(16.dp))
        }
    }

    object PlanCategoryDetailScreenKt {
        /**
         * The content description is resolved from string resources during composition, so screen
         * readers get the label in the current locale.
         */
        val lambda1: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_pie_chart),
                contentDescription =
                    stringResource(
                        R.string.planCategoryDetails_subcategories,
                    ),
                modifier = Modifier.size(24.dp),
                tint = ZenColor.accent,
            )
        }
        /**
         * This icon has the same size and tint as lambda1; only the drawable and the description
         * change.
         */
        val lambda2: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_info_outline),
                contentDescription =
                    stringResource(
                        R.string.planHelp_tag,
                    ),
                modifier = Modifier.size(24.dp),
                tint = ZenColor.accent,
            )
        }
        /**
         * The settings icon reuses the settings title string as its accessibility label.
         */
        val lambda3: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_settings_outline),
                contentDescription =
                    stringResource(
                        R.string.planSettings_title,
                    ),
                modifier = Modifier.size(24.dp),
                tint = ZenColor.accent,
            )
        }
    }
}
