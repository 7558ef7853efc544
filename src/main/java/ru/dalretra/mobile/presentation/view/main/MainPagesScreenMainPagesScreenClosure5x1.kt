/*
 * Suspending callback that hands each NavPagesEvent, together with the captured navigator, to
 * handleNavPagesEvent and adds nothing of its own.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.MainPagesNavigator
import unnamed.NavPagesEvent

internal class MainPagesScreenMainPagesScreenClosure5x1(
    private val navPages: MainPagesNavigator,
) : suspend (NavPagesEvent) -> Unit {
    override suspend fun invoke(event: NavPagesEvent) {
        handleNavPagesEvent(navPages, event)
    }
}
