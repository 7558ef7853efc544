package ru.dalretra.mobile.presentation.view.userdeletion

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionViewModel

import unnamed.NavigationCollector
import unnamed.Navigator
import unnamed.Router

/**
 * Collects the view model's events and handles them with the navigation stack, router and back callback.
 */
internal class UserDeletionNavigationUserDeletionClosure1x1x1(
    private val viewModel: UserDeletionViewModel,
    private val navStack: Navigator,
    private val router: Router,
    private val onBack: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Collection suspends for as long as the events flow stays active, so this coroutine runs
        // until its scope is cancelled.
        viewModel.events.collect(NavigationCollector(navStack, router, onBack, 2))
    }
}
