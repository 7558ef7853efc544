/*
 * Carries out web billing view requests on Android by showing the cancel-renewal confirmation
 * dialog on the current activity and opening links in an outside viewer. Dialog results go to the
 * subscribe navigator: confirming closes the screen, and dismissing opens the plans.
 */
package ru.dalretra.android.infrastructure.payments.billing

import android.content.Intent
import android.net.Uri
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.view.subscription.cancelsubscription.CancelRenewalFragment
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribeNavigator
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.WebBillingViewInput

class SubscriptionNavigatorImpl(
    private val output: SubscribeNavigator
) : WebBillingViewInput {
    override fun showCancelConfirmation(confirmation: WebBillingViewInput.SubscriptionCancelConfirmation) {
        val client = DalreTra.getCurrentActivity() ?: DalreTra.getCurrentActivityOrNull()
        // With no activity to host the dialog, the screen is closed instead of asking for
        // confirmation.
        if (client == null) {
            output.closeScreen()
            return
        }
        val dialog = CancelRenewalFragment.newInstance(
            confirmation,
            listener = object : CancelRenewalFragment.Listener {
                override fun onConfirm() {
                    output.closeScreen()
                }

                override fun onDismiss() {
                    output.openPlans()
                }
            }
        )
        client.supportFragmentManager
            .beginTransaction()
            .add(dialog, CancelRenewalFragment::class.java.name)
            .commit()
    }

    override fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val uiContext = DalreTra.getCurrentActivity()
        if (uiContext != null) {
            uiContext.startActivity(intent)
            return
        }

        // Starting an activity from the application context, outside any activity, needs the
        // new-task flag because there is no existing task to join.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        DalreTra.getAppContext().startActivity(intent)
    }
}
