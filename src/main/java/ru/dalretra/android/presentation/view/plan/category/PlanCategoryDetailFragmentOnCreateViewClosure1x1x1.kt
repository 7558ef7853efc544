/*
 * Composes the fragment's content: the details screen always, the children screen while sheetOpen
 * is set, and an effect that loads data when that flag changes. With the flag set, the children
 * view model loads the summary row and period. Otherwise the main view model's onCreate gets them.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.coroutineScope

internal class PlanCategoryDetailFragmentOnCreateViewClosure1x1x1(
    private val fragment: PlanCategoryDetailFragment
) {
    @Composable
    fun drawContent() {
            fragment.DetailsScreen()

            // When the flag clears, the if removes the children screen at once, so
            // AnimatedVisibility only animates its entry.
            if (fragment.sheetOpen) {
                AnimatedVisibility(
                    fragment.sheetOpen,
                    content = {
                            fragment.ChildrenScreen()
                        }
                )
            }

            // Keyed on sheetOpen, so the block runs on first composition and is cancelled and
            // restarted each time the flag flips.
            LaunchedEffect(
                fragment.sheetOpen,
                {
                    coroutineScope {
                        // If the summary row or the period is null, the effect returns without
                        // loading. It runs again only when the flag changes.
                        val row = fragment.summaryRow ?: return@coroutineScope
                        val period = fragment.period ?: return@coroutineScope
                        if (fragment.sheetOpen) {
                            fragment.childrenViewModel.load(row, period)
                        } else {
                            fragment.viewModel.onCreate(row, period)
                        }
                    }
                },
            )
    }

}
