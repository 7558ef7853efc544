/*
 * Shows a Compose restore-subscription screen and passes the view model's results to a host that
 * implements RestoreSubscriptionView, closing itself when an outcome arrives. Injection and view
 * model creation happen in the constructor. onAttach captures the host, onStart starts the view
 * model, and onCreateView both renders the state flow and collects it for side effects. The
 * listener is cleared in onDestroyView, so outcomes that arrive later reach no host.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.RestoreSubscriptionModule
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewModel
import ru.dalretra.mobile.presentation.presenter.restoresubscription.RestoreSubscriptionViewState

class RestoreSubscriptionDialogFragment : BaseZenFragment() {

    @Inject
    lateinit var viewModelProvider: Provider<RestoreSubscriptionViewModel>

    private var listener: RestoreSubscriptionView? = null
    private val viewModel: RestoreSubscriptionViewModel

    init {
        DalreTra.getAppComponent().createRestoreSubscriptionView(RestoreSubscriptionModule(lifecycleScope)).inject(this)

        this.viewModel = viewModelProvider.get()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is captured only if the Context implements RestoreSubscriptionView; otherwise
        // every listener call below is skipped.
        if (context is RestoreSubscriptionView) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val state = viewModel.state

        // Collection runs in the view's lifecycleScope and is started anew on each
        // onCreateView call.
        viewLifecycleOwner.lifecycleScope.launch {
            // Leading loading states are skipped; later ones are handled like any other state
            state
                .dropWhile { it is RestoreSubscriptionViewState.Loading }
                .collect { handleViewState(it) }
        }

        return ComposeView(requireContext()).apply {
            id = R.id.restore_subscription_fragment
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            setContent {
                ZenTheme {
                    // The screen reads the same flow, seeded with its current value, so it also
                    // draws the Loading states that the collector above skips.
                    RestoreSubscriptionDialogScreen(
                        state = state.collectAsState(initial = viewModel.state.value).value,
                        onNavigationEvent = { event ->
                            when (event) {
                                is RestoreSubscriptionNavigationEvent.UserSelected -> showUsersFetched(event.user)
                                is RestoreSubscriptionNavigationEvent.Cancelled -> viewModel.onCloseClick()
                                is RestoreSubscriptionNavigationEvent.Completed -> viewModel.onNextClick()
                                is RestoreSubscriptionNavigationEvent.Dismissed -> {
                                    // The host is told to retry before the dialog closes.
                                    listener?.onRetry()
                                    dismiss()
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        listener = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including each return from the background.
        viewModel.onStart()
    }

    private fun showUsersFetched(user: RestoreSubscriptionViewState.UsersFetched.UserItem) {
        // Only the id is copied, and the dialog stays open.
        ZenUtils.copyToClipboard(user.id)
    }

    private fun handleViewState(viewState: RestoreSubscriptionViewState) {
        // Any state not listed here, such as UsersFetched, is only drawn by the screen and causes
        // no side effect.
        when (viewState) {
            is RestoreSubscriptionViewState.ContactSupport -> {
                listener?.onEmailChanged(viewState.message)
                dismiss()
            }

            is RestoreSubscriptionViewState.UserNotFound -> {
                // When tryOtherMethod is true the host gets onClose; when it is false the host
                // gets onRestorePurchase. In both cases the dialog then closes.
                if (viewState.tryOtherMethod) {
                    listener?.onClose()
                } else {
                    listener?.onRestorePurchase()
                }
                dismissAllowingStateLoss()
            }

            is RestoreSubscriptionViewState.UserFound -> {
                listener?.onProviderLogin(viewState.provider, viewState.login)
                dismiss()
            }

            is RestoreSubscriptionViewState.Loading -> {
                // A Loading state can only reach this point after some other state, because
                // dropWhile removes only the leading ones. Such a later Loading is treated as a
                // retry and closes the dialog.
                listener?.onRetry()
                dismissAllowingStateLoss()
            }

            else -> {}
        }
    }
}
