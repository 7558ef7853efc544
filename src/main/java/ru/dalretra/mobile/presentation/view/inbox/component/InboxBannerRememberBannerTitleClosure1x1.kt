/*
 * Rotates the banner title state through the captured messages until the producing coroutine is
 * cancelled.
 */
package ru.dalretra.mobile.presentation.view.inbox.component

import kotlinx.coroutines.delay
import unnamed.StateProducerScope

// Cycles the banner title through the messages every five seconds.
internal class InboxBannerRememberBannerTitleClosure1x1(
    private val messages: List<String>
) : suspend (StateProducerScope<String?>) -> Unit {
    override suspend fun invoke(title: StateProducerScope<String?>) {
        var index = 0
        while (true) {
            delay(5000)
            // With 3 messages the title goes to index 1, 2, 0, 1 and so on; an empty list throws
            // ArithmeticException here.
            index = (index + 1) % messages.size
            title.value = messages[index]
        }
    }
}
