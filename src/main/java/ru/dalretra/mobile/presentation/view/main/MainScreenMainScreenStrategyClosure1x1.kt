/*
 * No-argument callback that asks the router to navigate to the Help target with a RouteAction
 * built from 20.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.NavTarget
import unnamed.RouteAction
import unnamed.RouterNavigator

internal class MainScreenMainScreenStrategyClosure1x1(
    private val router: RouterNavigator,
) : () -> Unit {
    override fun invoke() {
        router.navigate(NavTarget.Help, RouteAction(20))
    }
}
