/*
 * Suspend block that, when run, passes the isPaywall flag to the onShow callback.
 */
package ru.dalretra.mobile.presentation.view.plan.intro

import kotlinx.coroutines.CoroutineScope

internal class PlanIntroScreenPlanIntroScreenClosure1x1(
    private val onShow: (Boolean) -> Unit,
    private val isPaywall: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        onShow.invoke(isPaywall)
    }
}
