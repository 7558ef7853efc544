/*
 * No-argument callback that asks the router to navigate to the Premium target with a RouteAction
 * built from 19.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.NavTarget
import unnamed.RouteAction
import unnamed.RouterNavigator

internal class MainScreenMainScreenClosure4x6x1(
    private val router: RouterNavigator,
) : () -> Unit {
    override fun invoke() {
        router.navigate(NavTarget.Premium, RouteAction(19))
    }
}
