/*
 * No-argument callback that asks the router to open the Sync target, passing a RouteAction built
 * from the fixed value 17.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.NavTarget
import unnamed.RouteAction
import unnamed.SyncSettingsRouter

internal class MainPagesScreenMainPagesClosure1x2x2x1(
    private val router: SyncSettingsRouter,
) : () -> Unit {
    override fun invoke() {
        router.navigate(NavTarget.Sync, RouteAction(17))
    }
}
