/*
 * Runs the sign-in and registration screens as a state machine kept in one MutableStateFlow of
 * AuthState, which the UI reads through state. UI callbacks either edit the current screen's
 * fields at once or launch a coroutine on scope that calls AuthInteractor2, shows progress through
 * ProgressAnimator and moves to the next screen. Provider sign-in goes through a session fetch to
 * either a user-linking list or the email screen. Login/password sign-up goes through a code
 * request to the email screen, and the email screen finishes with register or a session update.
 * Every successful Session2 ends in checkStatus, and failures become a snackbar message on the
 * current screen.
 */
package ru.dalretra.mobile.presentation.presenter.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor2
import ru.dalretra.mobile.domain.service.auth.AuthContext
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser
import ru.dalretra.mobile.domain.service.auth.AuthFlowUserLinking
import ru.dalretra.mobile.domain.service.auth.AuthState as DomainAuthState
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.auth.Session2
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.util.Either

class AuthViewModel(
    private val scope: CoroutineScope,
    val interactor: AuthInteractor2,
    private val resources: LocalizedStrings,
    private val analytics: OnboardingAnalyticsDecorator
) {

    private val stateFlow: MutableStateFlow<AuthState> = MutableStateFlow(
        AuthState.Start(
            isSigningUp = true,
            isLoading = false,
            snackBarError = null
        )
    )
    val state: StateFlow<AuthState> = stateFlow.wrapStateFlow()

    // internal logic
    private var savedState: AuthState.EnterLoginAndPassword? = null
    /**
     * Token from a provider login that returned IncompleteFlow. While it is set, the email step
     * updates that session instead of registering, and proceedWithUser needs it. savedState holds
     * the sign-up login and password for the register call instead. showError and refreshState
     * reset this token.
     */
    private var pendingAccount: AuthContext? = null

    /**
     * Decides whether the sign-up Start is marked as an onboarding step with the connect-banks
     * title as its next step.
     */
    private var hasBankStep = false
    /**
     * Set by onStart. refreshState uses it to let back navigation leave from a login-mode Start
     * when the flow began as registration.
     */
    private var startedAsRegister = false

    /**
     * The listener keeps isLoading in step with the animator and drops any snackbar when the
     * spinner shows or hides. It derives the new value from state.value, so the current screen
     * type is kept.
     */
    private val progressAnimator = ProgressAnimator(scope, object : ProgressAnimator.Listener {
        override fun onShow() {
            stateFlow.value = state.value.withLoading(true).withSnackBarError(null)
        }

        override fun onHide() {
            stateFlow.value = state.value.withLoading(false).withSnackBarError(null)
        }
    })

    /**
     * Final step of every successful path. GOOGLE maps to "google" and APPLE to "apple"; any other
     * provider is tracked as "email". The event is sign_up or log_in, chosen by isRegistered.
     */
    private fun checkStatus(sessionResult: Session2) {
        val method = when (sessionResult.user.authenticationProvider) {
            AuthenticationProvider.GOOGLE -> "google"
            AuthenticationProvider.APPLE -> "apple"
            else -> "email"
        }
        val event = if (sessionResult.isRegistered) "sign_up" else "log_in"
        analytics.track(event, mapOf("method" to method))
        if (sessionResult.isRegistered) {
            analytics.sendWizardVariant()
        }
        // Idle ends the flow. Of the user handlers here, only onStart and refreshState replace it.
        stateFlow.value = AuthState.Idle
    }

    private fun onAuthProvider(type: AuthenticationProvider) {
        // Ignored while the animator runs or outside Start. The checks run before launch, and the
        // coroutine reads no state again until clearErrors.
        if (progressAnimator.isRunning) return
        if (state.value !is AuthState.Start) return

        val stateValue = state.value as AuthState.Start
        if (stateValue.isSigningUp) {
            analytics.track("wizard_register_tap_reg")
        }

        scope.launch {
            clearErrors()
            progressAnimator.start()
            // Right means the provider login produced a full session. Left carries either a
            // failure or IncompleteFlow.
            val loginResult: Either<DomainAuthState, Session2> = interactor.loginWithProvider(type)
            if (loginResult is Either.Right) {
                progressAnimator.stop()
                checkStatus(loginResult.value)
                return@launch
            }

            val loginResultValue = (loginResult as Either.Left).value
            // Any Left other than IncompleteFlow is shown as an error. IncompleteFlow continues
            // with its token.
            if (loginResultValue !is DomainAuthState.IncompleteFlow) {
                showError(loginResultValue)
                return@launch
            }

            val validateIncompleteFlowResult =
                loginResultValue as DomainAuthState.IncompleteFlow
            // Stored before the next calls, so the linking or email step can finish this session.
            // showError clears it again if fetchSession or confirmSession fails.
            pendingAccount = validateIncompleteFlowResult.token

            val fetchSessionResult =
                interactor.fetchSession(validateIncompleteFlowResult.token)
            if (fetchSessionResult is Either.Left) {
                showError(fetchSessionResult.value)
                return@launch
            }
            val user: AuthFlowUserLinking? = (fetchSessionResult as Either.Right).value
            // A non-null result offers existing users to link. selectedUserIndex starts at -1,
            // which proceedWithUserPicker treats as continuing without linking. Null means there
            // are no candidates, so the session is confirmed and the email screen opens.
            if (user != null) {
                progressAnimator.stop()
                // show screen with options: link this user to other user or begin new session
                stateFlow.value = AuthState.UserLinkingList(
                    user = user.user,
                    usersToLink = user.usersToLink,
                    selectedUserIndex = -1,
                    isLoading = false,
                    snackBarError = null
                )
            } else {
                // new user - show screen where we can choose email for registration
                val confirmSessionResult =
                    interactor.confirmSession(validateIncompleteFlowResult.token)
                if (confirmSessionResult is Either.Left) {
                    showError(confirmSessionResult.value)
                    return@launch
                }
                progressAnimator.stop()
                // A null email from confirmSession opens the email screen with an empty field.
                showEmailScreen((confirmSessionResult as Either.Right).value.email ?: "")
            }
        }
    }

    /**
     * Used on the provider path only. It drops the pending token and stops progress before showing
     * the mapped message on the current screen.
     */
    private suspend fun showError(failure: DomainAuthState) {
        pendingAccount = null
        progressAnimator.stop()
        val error =
            failure.mapFailureToErrorString()

        showAuthError(failure, error)
    }

    /**
     * Terms must be accepted before any request is made. Otherwise it sets the terms error and a
     * snackbar, and returns without starting progress.
     */
    private suspend fun proceedWithEmail(stateValue: AuthState.EnterEmail) {
        clearErrors()
        if (!stateValue.isTermsOfUseAccepted) {
            stateFlow.value = stateValue.copy(
                isTermsOfUseError = true,
                isLoading = false,
                snackBarError = resources.getString("signIn_consentToTermsOfUseError")
            )
            return
        }
        progressAnimator.start()
        // With no pending token, the email step follows login/password sign-up, so register uses
        // the login and password kept in savedState. With a token, the provider session is updated
        // with the email and the mailing consent, and the result of interactor.logout(account)
        // then becomes the status.
        val account = pendingAccount
        val statusEither: Either<DomainAuthState, Session2> =
            if (account == null) {
                val state = savedState!!
                interactor.register(state.login, state.password, stateValue.email)
            } else {
                val updateResult = interactor.updateSession(
                    account,
                    stateValue.email,
                    stateValue.isConsentToMailing
                )
                // A failed update is passed on as the status without calling logout.
                when (updateResult) {
                    is Either.Left -> updateResult
                    is Either.Right -> interactor.logout(account)
                }
            }
        progressAnimator.stop()
        when (statusEither) {
            is Either.Left -> {
                val error =
                    statusEither.value.mapFailureToErrorString()
                showAuthError(statusEither.value, error)
            }
            is Either.Right ->
                checkStatus(statusEither.value)
        }
    }

    /**
     * In login mode, both fields only need to be non-empty. When signing up, the login must also
     * pass interactor.isPhoneNumber and the password must pass interactor.isAccountLinked.
     */
    private suspend fun proceedWithLoginAndPassword(stateValue: AuthState.EnterLoginAndPassword) {
        val isLoginValid = stateValue.login.isNotEmpty() &&
            (!stateValue.isSigningUp || interactor.isPhoneNumber(stateValue.login))

        val isPasswordValid = stateValue.password.isNotEmpty() &&
            (!stateValue.isSigningUp || interactor.isAccountLinked(stateValue.password))

        // No request is made here. Each field gets its own message: an empty field gets the
        // empty-field text, and a non-empty one that fails its check gets the requirements text.
        // For example, signing up with login "abc" that fails isPhoneNumber and an empty password
        // sets the login requirements error and the empty-password error.
        if (!isLoginValid || !isPasswordValid) {
            stateFlow.value = stateValue.copy(
                loginError = when {
                    stateValue.login.isEmpty() -> resources.getString("signIn_emptyLoginError")
                    !isLoginValid -> resources.getString("signIn_loginDoesNotMeetRequirementsError")
                    else -> null
                },
                passwordError = when {
                    stateValue.password.isEmpty() -> resources.getString("signIn_emptyPasswordError")
                    !isPasswordValid -> resources.getString("signIn_passwordDoesNotMeetRequirementsError")
                    else -> null
                },
                snackBarError = null
            )
            return
        }

        clearErrors()
        progressAnimator.start()
        val statusEither: Either<DomainAuthState, Session2> =
            if (stateValue.isSigningUp) {
                // Sign-up first requests a code for the login. On success the entered form is kept
                // in savedState with its errors cleared, and an empty email screen opens, so
                // register runs later from proceedWithEmail.
                val requestCodeResult = interactor.requestCode(stateValue.login)
                if (requestCodeResult is Either.Right) {
                    progressAnimator.stop()
                    savedState = stateValue.copy(
                        loginError = null,
                        passwordError = null,
                        isLoading = false,
                        snackBarError = null
                    )
                    showEmailScreen("")
                    return
                } else {
                    val firstError = (requestCodeResult as Either.Left).value
                    // If the login is already taken, a plain login with the same credentials is
                    // tried. If that fails with InvalidCredentials, the original LoginIsTaken is
                    // reported, so the user sees "already taken" rather than a wrong-password
                    // message. Other login failures are reported as they are, and success
                    // continues as a normal login.
                    if (firstError is DomainAuthState.LoginIsTaken) {
                        val updateResult = interactor.login(
                            stateValue.login,
                            stateValue.password
                        )
                        if (updateResult is Either.Left) {
                            Either.Left(
                                if (updateResult.value is DomainAuthState.InvalidCredentials) {
                                    firstError
                                } else {
                                    updateResult.value
                                }
                            )
                        } else {
                            updateResult
                        }
                    } else {
                        Either.Left(firstError)
                    }
                }
            } else {
                interactor.login(stateValue.login, stateValue.password)
            }
        progressAnimator.stop()
        when (statusEither) {
            is Either.Left -> {
                val error =
                    statusEither.value.mapFailureToErrorString()
                showAuthError(statusEither.value, error)
            }
            is Either.Right ->
                checkStatus(statusEither.value)
        }
    }

    /**
     * Does nothing without a pending token. It submits the code with the chosen user and password,
     * or with nulls when continuing as a new account.
     */
    private suspend fun proceedWithUser(
        selectedUser: AuthFlowUser?,
        password: String?
    ) {
        val account = pendingAccount ?: return

        clearErrors()
        progressAnimator.start()
        val result =
            interactor.submitCode(account, selectedUser, password)
        // Failures in this method go through showAuthError, which leaves pendingAccount set, so
        // another press of proceed reuses the same token.
        if (result is Either.Left) {
            progressAnimator.stop()
            val error =
                result.value.mapFailureToErrorString()
            showAuthError(result.value, error)
            return
        }

        // With a user chosen, interactor.logout(account) supplies the session, and the flow ends
        // in checkStatus. Without one, the session is confirmed and the email screen opens so that
        // registration can finish.
        if (selectedUser != null) {
            val statusEither: Either<DomainAuthState, Session2> =
                interactor.logout(
                    account
                )
            progressAnimator.stop()
            when (statusEither) {
                is Either.Left -> {
                    val error =
                        statusEither.value.mapFailureToErrorString()
                    showAuthError(statusEither.value, error)
                }
                is Either.Right ->
                    checkStatus(statusEither.value)
            }
        } else {
            val validateResult =
                interactor.confirmSession(account)
            progressAnimator.stop()
            when (validateResult) {
                is Either.Left -> {
                    val error =
                        validateResult.value.mapFailureToErrorString()
                    showAuthError(validateResult.value, error)
                }
                is Either.Right ->
                    showEmailScreen(validateResult.value.email ?: "")
            }
        }
    }

    private suspend fun proceedWithSelectedUser(state: AuthState.UserLinking) {
        // Passes the linking screen's user and its typed password to proceedWithUser.
        proceedWithUser(state.user, state.password)
    }

    private suspend fun proceedWithUserPicker(state: AuthState.UserLinkingList) {
        // An index below zero, such as the initial -1, continues without linking. Otherwise this
        // opens the password screen for the chosen user instead of submitting right away.
        if (state.selectedUserIndex < 0) {
            proceedWithUser(null, null)
            return
        }

        val user = state.usersToLink[state.selectedUserIndex]
        stateFlow.value = AuthState.UserLinking(
            user = user,
            password = "",
            isPasswordHidden = true,
            isLoading = false,
            snackBarError = null
        )
    }

    /**
     * Field errors are cleared on the login/password screen. Any other state only loses its
     * snackbar.
     */
    private fun clearErrors() {
        val value = state.value
        stateFlow.value = when (value) {
            is AuthState.EnterLoginAndPassword -> value.copy(
                loginError = null,
                passwordError = null,
                snackBarError = null
            )
            else -> value.withSnackBarError(null)
        }
    }

    private fun showEmailScreen(email: String) {
        // Each entry to the email screen resets mailing consent to true and terms acceptance to
        // false, so the terms must be accepted again after going back and forth.
        analytics.track("wizard_email_view")

        stateFlow.value = AuthState.EnterEmail(
            email = email,
            isConsentToMailing = true,
            isTermsOfUseAccepted = false,
            isTermsOfUseError = false,
            isLoading = false,
            snackBarError = null
        )
    }

    /**
     * Login-mode Start without an onboarding step. onStart(false) uses it, and so does back
     * navigation from the login-mode form.
     */
    private fun createEmptyLoginState() = AuthState.Start(
        isSigningUp = false,
        isOnboardingStep = false,
        nextStep = null,
        isLoading = false,
        snackBarError = null
    )

    /**
     * Sign-up Start. Its onboarding flag and next-step title follow hasBankStep.
     */
    private fun createInitialLoginState(): AuthState.Start =
        AuthState.Start(
            isSigningUp = true,
            isOnboardingStep = hasBankStep,
            nextStep = if (hasBankStep) getConnectBanksTitle() else null,
            isLoading = false,
            snackBarError = null
        )

    /**
     * Cancelled maps to null, so the snackbar is cleared instead of showing an error.
     * InvalidCredentials gets a password-only message on the linking screen and a
     * login-or-password message elsewhere. Any unlisted failure shows the bad-connection text.
     */
    private fun DomainAuthState.mapFailureToErrorString(): String? {
        return when (this) {
            is DomainAuthState.Cancelled -> null
            is DomainAuthState.InvalidCredentials ->
                if (stateFlow.value is AuthState.UserLinking) {
                    resources.getString("signIn_invalidPasswordError")
                } else {
                    resources.getString("signIn_invalidLoginOrPasswordError")
                }
            is DomainAuthState.LoginIsTaken -> resources.getString("signIn_loginIsAlreadyTakenError")
            else -> resources.getString("error_badConnection")
        }
    }

    private fun getConnectBanksTitle(): String {
        return resources.getString("signIn_stepConnectBanks")
    }

    /**
     * Puts the message on whichever screen is current and turns loading off. On the login/password
     * screen it also clears the field errors, so request failures appear only in the snackbar.
     */
    private fun showAuthError(
        failureResult: DomainAuthState,
        error: String?
    ) {
        val oldState = state.value
        stateFlow.value = when (oldState) {
            is AuthState.EnterLoginAndPassword -> oldState.copy(
                loginError = null,
                passwordError = null,
                isLoading = false,
                snackBarError = error
            )
            else -> oldState.withLoading(false).withSnackBarError(error)
        }
    }

    fun onEmailChanged(email: String) {
        val value = state.value
        if (value is AuthState.EnterEmail) {
            stateFlow.value = value.copy(email = email.filterNot { c -> c.isWhitespace() }, snackBarError = null)
        }
    }

    fun onConsentToMailingChanged(isConsentToMailing: Boolean) {
        val value = state.value
        if (value is AuthState.EnterEmail) {
            stateFlow.value = value.copy(isConsentToMailing = isConsentToMailing)
        }
    }

    /**
     * Switches Start to login mode in place, and the screen type stays Start.
     */
    fun onLoginTabClick() {
        if (progressAnimator.isRunning) return
        val value = state.value
        if (value !is AuthState.Start) return

        analytics.track("wizard_register_tap_login")

        stateFlow.value = value.copy(
            isSigningUp = false,
            isLoading = false,
            snackBarError = null
        )
    }

    fun onLoginChanged(login: String) {
        val value = state.value
        if (value is AuthState.EnterLoginAndPassword) {
            // The login drops whitespace just as the email does, and any edit clears both field
            // errors and the snackbar.
            stateFlow.value = value.copy(
                login = login.filterNot { c -> c.isWhitespace() },
                loginError = null,
                passwordError = null,
                snackBarError = null
            )
        }
    }

    fun onPasswordChanged(password: String) {
        // On the linking screen only the password and the snackbar change. The login/password form
        // also clears its field errors.
        when (val value = state.value) {
            is AuthState.EnterLoginAndPassword ->
                stateFlow.value = value.copy(
                    password = password,
                    loginError = null,
                    passwordError = null,
                    snackBarError = null
                )
            is AuthState.UserLinking ->
                stateFlow.value = value.copy(
                    password = password,
                    snackBarError = null
                )
            else -> return
        }
    }

    /**
     * The current screen picks the step. State is read inside the coroutine, so it reflects the
     * value when the coroutine runs.
     */
    fun onProceedButtonClick() {
        if (progressAnimator.isRunning) return

        scope.launch {
            when (val value = state.value) {
                is AuthState.EnterLoginAndPassword -> proceedWithLoginAndPassword(value)
                is AuthState.EnterEmail -> proceedWithEmail(value)
                is AuthState.UserLinkingList -> proceedWithUserPicker(value)
                is AuthState.UserLinking -> proceedWithSelectedUser(value)
                else -> {
                }
            }
        }
    }

    fun onUserSelected(index: Int) {
        // Selecting only stores the index. The proceed button acts on it later through
        // proceedWithUserPicker.
        if (progressAnimator.isRunning) return

        val oldState = state.value
        if (oldState is AuthState.UserLinkingList) {
            stateFlow.value = oldState.copy(
                selectedUserIndex = index,
                snackBarError = null
            )
        }
    }

    /**
     * Opens the login/password screen and carries over Start's isSigningUp, so the same form
     * serves sign-up and login. The fields start empty with the password hidden.
     */
    fun onRegisterTabClick() {
        if (progressAnimator.isRunning) return
        val value = stateFlow.value
        if (value !is AuthState.Start) return
        if (value.isSigningUp) {
            analytics.track("wizard_register_tap_reg")
        }
        stateFlow.value = AuthState.EnterLoginAndPassword(
            isSigningUp = value.isSigningUp,
            login = "",
            loginError = null,
            password = "",
            passwordError = null,
            isPasswordHidden = true,
            isLoading = false,
            snackBarError = null
        )
    }

    fun onAppleSignIn() {
        onAuthProvider(AuthenticationProvider.APPLE)
    }

    fun onGoogleSignIn() {
        onAuthProvider(AuthenticationProvider.GOOGLE)
    }

    /**
     * The state is set inside a launched coroutine, so it may change only after this call returns,
     * when scope runs it.
     */
    fun onStart(registerFlow: Boolean) {
        analytics.track("wizard_register_view")
        startedAsRegister = registerFlow
        scope.launch {
            stateFlow.value = if (registerFlow) createInitialLoginState() else createEmptyLoginState()
        }
    }

    /**
     * Acts only on the email screen, where it flips terms-of-use acceptance and clears the terms
     * error.
     */
    fun onTogglePasswordVisibility() {
        if (progressAnimator.isRunning) return
        val value = stateFlow.value
        if (value !is AuthState.EnterEmail) return
        stateFlow.value = value.copy(
            isTermsOfUseAccepted = !value.isTermsOfUseAccepted,
            isTermsOfUseError = false,
            snackBarError = null
        )
    }

    /**
     * Handles back navigation. It returns true when it consumed the event and false to let the
     * caller leave. While busy, it swallows back without changing anything. Every other call
     * clears savedState and pendingAccount, even when it returns false.
     */
    fun refreshState(): Boolean {
        if (progressAnimator.isRunning) return true
        val state = state.value
        var targetState: AuthState? = savedState
        savedState = null
        pendingAccount = null
        // Sign-up Start, or a login-mode Start in a flow that began as registration, counts as the
        // first screen, so back is not consumed.
        if (state is AuthState.Start && state.isSigningUp) {
            return false
        }
        if (state is AuthState.Start && !state.isSigningUp && startedAsRegister) {
            return false
        }
        // Only the email screen reached from login/password sign-up returns to the saved form.
        // Back from the login-mode form goes to login-mode Start. Back from anything else goes to
        // sign-up Start, for example the email screen of a provider flow, where savedState is
        // null, or a login-mode Start when the flow did not begin as registration.
        if (state !is AuthState.EnterEmail || targetState == null) {
            targetState = if (state is AuthState.EnterLoginAndPassword && !state.isSigningUp) {
                createEmptyLoginState()
            } else {
                createInitialLoginState()
            }
        }
        stateFlow.value = targetState
        return true
    }
}
