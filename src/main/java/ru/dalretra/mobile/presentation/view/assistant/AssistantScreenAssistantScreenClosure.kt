/*
 * Callback that, when invoked, asks the held navigator to go to AppRoute.assistantDestination with
 * navigate options built from 3.
 */
package ru.dalretra.mobile.presentation.view.assistant

import unnamed.AppRoute
import unnamed.NavigateOptions
import unnamed.Navigator

internal class AssistantScreenAssistantScreenClosure(private val receiver: Navigator) : Function0<Unit> {
    override fun invoke() {
        receiver.navigate(
            AppRoute.assistantDestination,
            NavigateOptions(3)
        )
    }
}
