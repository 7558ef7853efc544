/*
 * Defers to the held TimelineListSourceProvider on every call, returning whatever
 * provideTimelineListSource yields, typed as Any?.
 */
package ru.dalretra.android.presentation.subcomponents

import unnamed.TimelineListSourceProvider

internal class AccountDetailsModuleProvideTimelineListInteractorClosure2(private val receiver: TimelineListSourceProvider) : () -> Any? {
    override operator fun invoke(): Any? {
        return receiver.provideTimelineListSource()
    }
}
