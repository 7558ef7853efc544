/*
 * Suspending callback that attaches each MainScreenEffects it receives to the captured navigation
 * context and router, passing them in that order.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.MainScreenEffects
import unnamed.NavContext
import unnamed.RouterNavigator

internal class MainScreenMainScreenClosure5x1(
    private val navContext: NavContext,
    private val navStack: RouterNavigator,
) : suspend (MainScreenEffects) -> Unit {
    override suspend fun invoke(effects: MainScreenEffects) {
        effects.attach(navContext, navStack)
    }
}
