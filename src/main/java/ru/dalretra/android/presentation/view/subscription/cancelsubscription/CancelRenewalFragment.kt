/*
 * Shows a dialog that asks the user to confirm cancelling subscription renewal, drawing a Compose
 * screen from the confirmation data and reporting the choice to a listener. Both are handed over
 * only through newInstance, and the choice is forwarded before the dialog closes itself.
 */
package ru.dalretra.android.presentation.view.subscription.cancelsubscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.WebBillingViewInput

class CancelRenewalFragment : BaseZenFragment() {

    companion object {
        fun newInstance(data: WebBillingViewInput.SubscriptionCancelConfirmation, listener: Listener) =
            CancelRenewalFragment().apply {
                this.data = data
                this.listener = listener
            }
    }

    /**
     * Kept only in plain fields, not in arguments, so an instance recreated by the system starts
     * with both null and closes itself in onCreateView.
     */
    private var data: WebBillingViewInput.SubscriptionCancelConfirmation? = null
    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BlueTheme_SlidingFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without data and listener there is nothing to show, so the dialog closes.
        if (listener == null || data == null) {
            dismissAllowingStateLoss()
            return null
        }

        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    // data was checked non-null above. Either outcome is reported to the listener
                    // first, and then the dialog is dismissed in both cases.
                    CancelRenewalDialogScreen(
                        data = data!!,
                        onNavigationEvent = { event ->
                            when (event) {
                                is CancelSubscriptionOutcome.Confirmed -> listener?.onConfirm()
                                is CancelSubscriptionOutcome.Dismissed -> listener?.onDismiss()
                            }
                            dismiss()
                        }
                    )
                }
            }
        }
    }

    /**
     * Receives the user's choice: onConfirm for a confirmed cancellation, onDismiss when the
     * dialog is dismissed.
     */
    interface Listener {
        fun onConfirm()
        fun onDismiss()
    }
}
