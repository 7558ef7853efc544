/*
 * Hosts the user deletion flow in a ComposeView. The view model is injected in onCreate, and the
 * screen renders whatever state its uiState flow emits. The confirmation and started states draw
 * their screens and route user input back to view model methods; the started state also blocks
 * back navigation and hides the home button. The finished state runs a one-time effect that may
 * open the store's subscriptions page, then either signs out and restarts at sign-in or navigates
 * back. When the host is SettingsActivity, its progress overlay follows the confirmation state's
 * isInProgress flag.
 */
package ru.dalretra.android.presentation.view.userdeletion

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import javax.inject.Provider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseFragment
import ru.dalretra.android.presentation.subcomponents.UserDeletionModule
import ru.dalretra.android.presentation.view.auth.SignInActivity
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.ConfirmationState
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.DeletionFinished
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.DeletionStarted
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionViewModel

/**
 * Hosted Compose screen for deleting the authorized user.
 */
class UserDeletionFragment : BaseFragment() {
    /**
     * This is resolved on first use and calls requireContext, so it must only be read while the
     * fragment is attached.
     */
    private val loaderText: String by lazy {
        requireContext().getString(R.string.userDeletion_deletionInProgress)
    }
    /**
     * The provider is read once in onCreate, right after injection.
     */
    @Inject
    lateinit var viewModeProvider: Provider<UserDeletionViewModel>
    lateinit var viewModel: UserDeletionViewModel
    /**
     * This flag is only ever set to false, when DeletionStarted is shown. From then on, back
     * presses are consumed for the rest of the fragment's life.
     */
    private var backNavigationAllowed = true

    override fun onAttach(context: Context) {
        // The title is cleared only when the host is an AppCompatActivity with an action bar;
        // otherwise nothing happens.
        super.onAttach(context)
        (context as? AppCompatActivity)?.supportActionBar?.setTitle("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subcomponent is built with lifecycleScope, and injection has to finish here before
        // onCreateView reads viewModel.
        DalreTra.getAppComponent()
            .createUserDeletionScreen(UserDeletionModule(lifecycleScope))
            .inject(this)
        viewModel = viewModeProvider.get()
        viewModel.onScreenCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            ZenTheme {
                // The flow is collected starting from null, so nothing is drawn until the first
                // state arrives.
                val state by viewModel.uiState.collectAsState(initial = null)
                when (val uiState = state) {
                    null -> Unit
                    is ConfirmationState -> {
                        // This runs during composition, so the overlay is updated again on every
                        // recomposition of this branch.
                        updateSettingsLock(uiState.isInProgress)
                        UserDeletionConfirmationScreen(
                            actionState = uiState,
                            onAction = ::handleUiState,
                        )
                    }
                    is DeletionStarted -> {
                        updateSettingsLock(false)
                        // Once deletion has started, the user cannot leave through back or the
                        // home button.
                        updateBackNavigation(false)
                        UserDeletionDeletedScreen(
                            uiState = uiState,
                            onEvent = ::handleEvent,
                        )
                    }
                    is DeletionFinished -> {
                        updateSettingsLock(false)
                        // Run as an effect keyed on the state, so a recomposition while in
                        // DeletionFinished does not start the activity or sign out again.
                        LaunchedEffect(uiState) {
                            handleDeletionResult(uiState)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning true consumes the back press; otherwise the base class decides.
     */
    override fun isBackHandled(): Boolean {
        if (!backNavigationAllowed) {
            return true
        }
        return super.isBackHandled()
    }

    private fun handleUiState(action: UserDeletionAction) {
        when (action) {
            is UserDeletionAction.OnConsentCheckedChange -> viewModel.onConsentCheckedChange()
            is UserDeletionAction.CancelDeletion -> viewModel.onCancelDeletion()
            is UserDeletionAction.ConfirmDeletion -> viewModel.onConfirmDeletion()
        }
    }

    /**
     * Close maps to onCancelDeletion and retry maps to onConfirmDeletion, the same methods the
     * confirmation screen's actions use.
     */
    private fun handleEvent(event: UserDeletionDeletedEvent) {
        when (event) {
            UserDeletionDeletedEvent.CancelDeletion -> viewModel.onCancelDeletion()
            UserDeletionDeletedEvent.ConfirmDeletion -> viewModel.onConfirmDeletion()
        }
    }

    private fun updateBackNavigation(allowed: Boolean) {
        backNavigationAllowed = allowed
        setHomeButtonEnabled(allowed)
    }

    private fun setHomeButtonEnabled(enabled: Boolean) {
        (context as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    private fun handleDeletionResult(state: DeletionFinished) {
        // The subscriptions page is opened before the logout check, so it can open on both the
        // logout path and the back path.
        if (state.shouldOpenSubscriptions) {
            activity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions"),
                ),
            )
        }
        if (state.shouldLogout) {
            signOutAndRestart()
            // Return here because the activity has already been finished and restarted, so the
            // back press must be skipped.
            return
        }
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun signOutAndRestart() {
        // Does nothing if the fragment is detached.
        val activity = activity ?: return
        DalreTra.logout()
        val intent = Intent(activity, SignInActivity::class.java).apply {
            // With NEW_TASK and CLEAR_TASK, the sign-in screen starts in a fresh task with nothing
            // beneath it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        activity.finish()
        activity.startActivity(intent)
    }

    /**
     * Outside SettingsActivity this is a no-op.
     */
    private fun updateSettingsLock(locked: Boolean) {
        (activity as? SettingsActivity)?.let { activity ->
            activity.showProgress(
                show = locked,
                message = loaderText,
            )
        }
    }
}
