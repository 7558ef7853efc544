/*
 * Int callback that pushes a ScreenStrategyEvent, built from the received value and a fixed 1,
 * onto the navigator's stack with a ScreenStrategyCallback built from 28.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.MainPagesNavigator
import unnamed.ScreenStrategyCallback
import unnamed.ScreenStrategyEvent

internal class MainPagesScreenMainPagesScreenStrategyClosure4x1x1(
    private val navigation: MainPagesNavigator,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        navigation.stack.navigate(
            ScreenStrategyEvent(value, 1),
            ScreenStrategyCallback(28),
        )
    }
}
