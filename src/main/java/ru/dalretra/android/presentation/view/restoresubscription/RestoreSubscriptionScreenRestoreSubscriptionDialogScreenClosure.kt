package ru.dalretra.android.presentation.view.restoresubscription

// Default navigation handler: ignores every event.
internal object RestoreSubscriptionScreenRestoreSubscriptionDialogScreenClosure :
    (RestoreSubscriptionNavigationEvent) -> Unit {
    /**
     * Does nothing on any event.
     */
    override fun invoke(event: RestoreSubscriptionNavigationEvent) {
    }
}
