package ru.dalretra.mobile.presentation.presenter.userdeletion

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount
import ru.dalretra.mobile.domain.interactor.userdeletion.UserDeletionInteractorInterface
import ru.dalretra.mobile.presentation.LocalizedStrings

/** What the user deletion screen shows. */
sealed class UserDeletionState {
    /** The account and the consent to its deletion; an error asks for the consent first. */
    data class ConfirmationState(
        val account: RestoreSubscriptionAccount,
        val consent: Boolean = false,
        val error: String? = null,
        val isInProgress: Boolean = false,
    ) : UserDeletionState()

    /** The deletion runs; canNotify once it failed, so the user may try again or close. */
    data class DeletionStarted(val canNotify: Boolean) : UserDeletionState()

    /** The screen is done: with the account deleted the user is signed out. */
    data class DeletionFinished(val shouldOpenSubscriptions: Boolean, val shouldLogout: Boolean) : UserDeletionState()
}

/**
 * Deleting the signed-in user: the confirmation needs the consent, then the server is asked to
 * delete the user, and the screen signs a deleted user out.
 */
class UserDeletionViewModel(
    private val interactor: UserDeletionInteractorInterface,
    private val resources: LocalizedStrings,
    private val scope: CoroutineScope,
) {
    private val state = MutableStateFlow<UserDeletionState?>(null)
    val uiState: StateFlow<UserDeletionState?> = state

    fun onScreenCreated() {
        scope.launch {
            state.value = UserDeletionState.ConfirmationState(interactor.fetchUser())
        }
    }

    fun onConsentCheckedChange() {
        val current = state.value as? UserDeletionState.ConfirmationState ?: return
        state.value = current.copy(consent = !current.consent, error = null)
    }

    fun onCancelDeletion() {
        state.value = UserDeletionState.DeletionFinished(shouldOpenSubscriptions = false, shouldLogout = false)
    }

    fun onConfirmDeletion() {
        when (val current = state.value) {
            is UserDeletionState.ConfirmationState -> when {
                current.isInProgress -> Unit
                !current.consent -> state.value = current.copy(error = resources.getString("userDeletion_consentRequired"))
                else -> {
                    state.value = current.copy(isInProgress = true)
                    deleteUser()
                }
            }
            is UserDeletionState.DeletionStarted -> if (current.canNotify) deleteUser()
            else -> Unit
        }
    }

    private fun deleteUser() {
        scope.launch {
            state.value = UserDeletionState.DeletionStarted(canNotify = false)
            state.value = try {
                interactor.deleteUser()
                UserDeletionState.DeletionFinished(shouldOpenSubscriptions = false, shouldLogout = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UserDeletionState.DeletionStarted(canNotify = true)
            }
        }
    }
}
