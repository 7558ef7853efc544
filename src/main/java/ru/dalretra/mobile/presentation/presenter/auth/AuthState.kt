/*
 * Models the authentication flow's states as a sealed hierarchy, each with a loading flag and an
 * optional snack bar error. The helpers rebuild a state through data class copy, so only the flag
 * or the error changes and the rest of the state is kept. Their when expressions are exhaustive,
 * so a new subclass needs a branch in both.
 */
package ru.dalretra.mobile.presentation.presenter.auth

import ru.dalretra.mobile.domain.service.auth.AuthFlowUser

/**
 * Each data subclass overrides both properties with its own constructor values and passes them up,
 * so copy changes what is read through the base type.
 */
sealed class AuthState(open val isLoading: Boolean, open val snackBarError: String?) {

    // Returns a copy of this state with the given loading flag.
    fun withLoading(isLoading: Boolean): AuthState = when (this) {
        is EnterEmail -> copy(isLoading = isLoading)
        is EnterLoginAndPassword -> copy(isLoading = isLoading)
        is Start -> copy(isLoading = isLoading)
        is UserLinking -> copy(isLoading = isLoading)
        is UserLinkingList -> copy(isLoading = isLoading)
        is Idle -> this
    }

    // Returns a copy of this state with the given snack bar error.
    fun withSnackBarError(snackBarError: String?): AuthState = when (this) {
        is EnterEmail -> copy(snackBarError = snackBarError)
        is EnterLoginAndPassword -> copy(snackBarError = snackBarError)
        is Start -> copy(snackBarError = snackBarError)
        is UserLinking -> copy(snackBarError = snackBarError)
        is UserLinkingList -> copy(snackBarError = snackBarError)
        is Idle -> this
    }

    /**
     * Idle has no fields to copy, so both helpers return it unchanged and setting loading or an
     * error on it has no effect.
     */
    object Idle : AuthState(
        isLoading = false,
        snackBarError = null
    )

    /**
     * isOnboardingStep and nextStep default to false and null, so callers may leave them out.
     */
    data class Start(
        val isSigningUp: Boolean,
        val isOnboardingStep: Boolean = false,
        val nextStep: String? = null,
        override val isLoading: Boolean,
        override val snackBarError: String?
    ) : AuthState(isLoading, snackBarError)

    /**
     * loginError and passwordError are separate from snackBarError, so a field error and a snack
     * bar error can be set independently.
     */
    data class EnterLoginAndPassword(
        val isSigningUp: Boolean,
        val login: String,
        val loginError: String?,
        val password: String,
        val passwordError: String?,
        val isPasswordHidden: Boolean,
        override val isLoading: Boolean,
        override val snackBarError: String?
    ) : AuthState(isLoading, snackBarError)

    data class EnterEmail(
        val email: String,
        val isConsentToMailing: Boolean,
        val isTermsOfUseAccepted: Boolean,
        val isTermsOfUseError: Boolean,
        override val isLoading: Boolean,
        override val snackBarError: String?
    ) : AuthState(isLoading, snackBarError)

    /**
     * Holds the user as an AuthFlowUser rather than a login string, and has no per-field error.
     */
    data class UserLinking(
        val user: AuthFlowUser,
        val password: String,
        val isPasswordHidden: Boolean,
        override val isLoading: Boolean,
        override val snackBarError: String?
    ) : AuthState(isLoading, snackBarError)

    data class UserLinkingList(
        val user: AuthFlowUser,
        val usersToLink: List<AuthFlowUser>,
        val selectedUserIndex: Int,
        override val isLoading: Boolean,
        override val snackBarError: String?
    ) : AuthState(isLoading, snackBarError)

}
