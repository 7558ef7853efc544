package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

object ComposableSingletons {
    internal object PlanSummaryScreenKt {
        /**
         * These empty lambdas render nothing and serve as no-op content slots.
         */
        val lambda1: @Composable () -> Unit = {}

        val lambda2: @Composable () -> Unit = {}

        val lambda3: @Composable () -> Unit = {}

        val lambda4: @Composable RowScope.() -> Unit = {}

        val lambda5: @Composable () -> Unit = {
            PlanSummaryModeSwitch {}
        }

        /**
         * lambda6 reads lambda5, so lambda5 must stay declared above it; object properties
         * initialize in order and a later one would still be null here.
         */
        val lambda6: @Composable () -> Unit = {
            Surface(
                color = MaterialTheme.colorScheme.c(),
                contentColor = MaterialTheme.colorScheme.i(),
                content = lambda5
            )
        }
    }
}
