/*
 * Suspending callback that delivers an ActivePageEvent to the settings page's event sink.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.ActivePageEvent
import unnamed.EventTypes
import unnamed.MainPagesNavigator
import unnamed.NavContext
import unnamed.SettingsPage

// Forwards the event to the context of the settings page, if that page is open.
internal class MainPagesScreenMainPagesScreenClosure6x1(
    private val navPages: MainPagesNavigator,
) : suspend (ActivePageEvent) -> Unit {
    override suspend fun invoke(event: ActivePageEvent) {
        // Only the first page whose route is a SettingsPage is used, and if none matches, the
        // event is dropped.
        val activePage = navPages.pages.value.items.firstOrNull { it.route() is SettingsPage }
        if (activePage != null) {
            // The cast is to a nullable type, so a null context skips publishing, but a non-null
            // context of another type throws ClassCastException.
            val navContext = activePage.getContext() as NavContext?
            if (navContext != null) {
                // The event is published under the key for ActivePageEvent, so the settings page's
                // listeners for that key receive it.
                navContext.eventSink.publish(EventTypes.keyOf(ActivePageEvent::class), event)
            }
        }
    }
}
