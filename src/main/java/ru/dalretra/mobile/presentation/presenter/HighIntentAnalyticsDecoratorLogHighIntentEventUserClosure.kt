/*
 * Runs as a suspend block that loads the user through a UserLoader built on the decorator's
 * repository and returns the result typed only as Any?.
 */
package ru.dalretra.mobile.presentation.presenter

import kotlinx.coroutines.CoroutineScope
import unnamed.UserLoader

internal class HighIntentAnalyticsDecoratorLogHighIntentEventUserClosure(
    private val decorator: HighIntentAnalyticsDecorator,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return UserLoader(decorator.repository).load()
    }
}
