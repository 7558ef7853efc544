/*
 * Defines the fixed set of outcomes that the restore-subscription screen sends to its navigation
 * callback. Only UserSelected carries data, which is the chosen user item from the fetched state.
 * DisposeHandler sends Dismissed.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState

sealed class RestoreSubscriptionNavigationEvent {
    class UserSelected(val user: RestoreSubscriptionViewState.UsersFetched.UserItem) : RestoreSubscriptionNavigationEvent()
    object Dismissed : RestoreSubscriptionNavigationEvent()
    object Completed : RestoreSubscriptionNavigationEvent()
    object Cancelled : RestoreSubscriptionNavigationEvent()
}
