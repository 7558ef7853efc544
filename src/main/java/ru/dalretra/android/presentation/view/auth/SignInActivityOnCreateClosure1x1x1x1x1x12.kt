/*
 * A zero-argument callback that creates a fresh RestoreSubscriptionDialogFragment on every
 * invocation and shows it on the activity.
 */
package ru.dalretra.android.presentation.view.auth

import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionDialogFragment

internal class SignInActivityOnCreateClosure1x1x1x1x1x12(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        showRestoreSubscriptionDialog()
    }

    private fun showRestoreSubscriptionDialog() {
        val restoreDialog = RestoreSubscriptionDialogFragment()
        // The class name is the tag, so the fragment manager can find the dialog by that name.
        restoreDialog.show(activity.supportFragmentManager, RestoreSubscriptionDialogFragment::class.java.name)
    }
}
