/*
 * Drives a subscription-restore screen: onStart runs the interactor's verify and restore calls in
 * the given scope, picks a use case from whether an account came back, and publishes one
 * UsersFetched state built from localized strings. Button handlers then move from that
 * UsersFetched state to a follow-up state, and they return without effect from any other state.
 * The screen state lives in a MutableStateFlow exposed as state. useCase, texts and restoreAccount
 * are mutable fields set in onStart and read by every builder, so the builders must run only after
 * those fields are updated.
 */
package ru.dalretra.mobile.presentation.presenter.restoresubscription

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionAccount
import ru.dalretra.mobile.domain.interactor.restoresubscription.RestoreSubscriptionInteractor2 as RestoreSubscriptionInteractor
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.subscription.SubscriptionUser
import ru.dalretra.mobile.platform.CurrentPlatform
import ru.dalretra.mobile.platform.Platform
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator

/**
 * Every state change is written to mutableState, and the screen reads it through state. The string
 * keys it uses are resolved through resources at the moment each state is built.
 */
class RestoreSubscriptionViewModel constructor(
    private val scope: CoroutineScope,
    private val interactor: RestoreSubscriptionInteractor,
    private val resources: LocalizedStrings
) {

    /**
     * Loading is the state until onStart publishes a fetch result, and onCloseClick can return to
     * it.
     */
    private val mutableState = MutableStateFlow<RestoreSubscriptionViewState>(RestoreSubscriptionViewState.Loading)
    val state = mutableState.wrapStateFlow()

    /**
     * When the animator reports it is showing, the state becomes Dismissed; onStart overwrites
     * this with a UsersFetched state after stop(). Hiding changes nothing.
     */
    private val progressAnimator = ProgressAnimator(scope, object : ProgressAnimator.Listener {
        override fun onShow() {
            mutableState.value = RestoreSubscriptionViewState.Dismissed
        }

        override fun onHide() {}
    })

    /**
     * These defaults hold until onStart finishes; texts must be rebuilt whenever useCase changes,
     * because the builders read keys only from texts.
     */
    private var useCase = RestoreSubscriptionViewState.UseCase.SearchUser
    private var texts = UseCaseTexts(useCase)
    private var restoreAccount: RestoreSubscriptionAccount? = null

    /**
     * Every item gets the same "user deleted" title instead of the user's own title, and, unlike
     * the found state, a secondary button is set.
     */
    private fun buildDeletedState(users: List<SubscriptionUser>): RestoreSubscriptionViewState {
        return RestoreSubscriptionViewState.UsersFetched(
            useCase = useCase,
            result = RestoreSubscriptionViewState.UsersFetched.Result.Deleted,
            title = resources.getString(texts.deletedTitle),
            users = users
                .map { user ->
                    RestoreSubscriptionViewState.UsersFetched.UserItem(
                        authenticationProvider = user.authenticationProvider,
                        title = resources.getString("signInMethodRestore_userDeleted"),
                        id = user.id
                    )
                },
            instructions = resources.getString(texts.deletedInstructions),
            primaryButtonTitle = resources.getString(texts.supportButtonTitle),
            secondaryButtonTitle = resources.getString(texts.noMoveSubscriptionButtonTitle),
        )
    }

    private fun buildFoundState(users: List<SubscriptionUser>): RestoreSubscriptionViewState {
        // Providers are deduplicated with toSet, which keeps first-seen order, and then joined
        // with the localized "or". For example, users with GOOGLE, GOOGLE and CREDENTIALS yield
        // the Google text, then " or ", then the login text. That text fills the placeholder in
        // foundInstructions.
        val providersString = users
            .map { it.authenticationProvider }
            .toSet()
            .joinToString(
                separator = " ${resources.getString("or")} ",
                transform = { provider: AuthenticationProvider ->
                    when (provider) {
                        AuthenticationProvider.CREDENTIALS -> resources.getString("signInMethodRestore_usersFoundInstructionsLogin")
                        AuthenticationProvider.APPLE -> resources.getString("signInMethodRestore_usersFoundInstructionsApple")
                        AuthenticationProvider.GOOGLE -> resources.getString("signInMethodRestore_usersFoundInstructionsGoogle")
                    }
                }
            )
        return RestoreSubscriptionViewState.UsersFetched(
            useCase = useCase,
            result = RestoreSubscriptionViewState.UsersFetched.Result.Found,
            title = resources.getString(texts.foundTitle),
            users = users.map {
                // A user without a title is shown with a generic account name for its provider.
                RestoreSubscriptionViewState.UsersFetched.UserItem(
                    authenticationProvider = it.authenticationProvider,
                    title = it.title ?: getAccountName(it.authenticationProvider),
                    id = it.id
                )
            },
            instructions = resources.getString(
                texts.foundInstructions,
                providersString
            ),
            primaryButtonTitle = resources.getString(texts.okButtonTitle),
            secondaryButtonTitle = null
        )
    }

    /**
     * Only APPLE and GOOGLE have an account-name string; any other provider, CREDENTIALS here,
     * falls back to the "user deleted" text.
     */
    private fun getAccountName(provider: AuthenticationProvider): String = when (provider) {
        AuthenticationProvider.APPLE -> resources.getString("subscriptionRestore_appleAccount")
        AuthenticationProvider.GOOGLE -> resources.getString("subscriptionRestore_googleAccount")
        else -> resources.getString("signInMethodRestore_userDeleted")
    }

    /**
     * The button layout depends on the use case: SearchUser shows a "no subscription" primary
     * button plus OK as the secondary, while RestoreSubscription shows only OK.
     */
    private fun buildNotFoundState(): RestoreSubscriptionViewState {
        return RestoreSubscriptionViewState.UsersFetched(
            useCase = useCase,
            result = RestoreSubscriptionViewState.UsersFetched.Result.NotFound,
            title = resources.getString(texts.notFoundTitle),
            users = emptyList(),
            instructions = resources.getString(texts.notFoundInstructions),
            primaryButtonTitle = when (useCase) {
                RestoreSubscriptionViewState.UseCase.SearchUser -> resources.getString("signInMethodRestore_noSubscriptionButtonTitle")
                RestoreSubscriptionViewState.UseCase.RestoreSubscription -> resources.getString(texts.okButtonTitle)
            },
            secondaryButtonTitle = when (useCase) {
                RestoreSubscriptionViewState.UseCase.SearchUser -> resources.getString(texts.okButtonTitle)
                RestoreSubscriptionViewState.UseCase.RestoreSubscription -> null
            }
        )
    }

    /**
     * The next state comes from the result of the current UsersFetched state, so a tap during
     * Loading, Dismissed or a follow-up state is ignored.
     */
    fun onNextClick() {
        val currentState = state.value as? RestoreSubscriptionViewState.UsersFetched ?: return
        when (currentState.result) {
            // Trying another sign-in method is offered only in the SearchUser use case.
            RestoreSubscriptionViewState.UsersFetched.Result.NotFound -> {
                mutableState.value = RestoreSubscriptionViewState.UserNotFound(
                    tryOtherMethod = useCase == RestoreSubscriptionViewState.UseCase.SearchUser
                )
            }
            RestoreSubscriptionViewState.UsersFetched.Result.Deleted -> {
                mutableState.value = RestoreSubscriptionViewState.ContactSupport(
                    buildDeletedMessage(currentState.users)
                )
            }
            RestoreSubscriptionViewState.UsersFetched.Result.Found -> {
                // This list is never empty here, because onStart builds the Found state only when
                // at least one user is not deleted. The login passed on may be the fallback
                // account name rather than a real title.
                val user = currentState.users.first()
                mutableState.value = RestoreSubscriptionViewState.UserFound(
                    provider = user.authenticationProvider,
                    login = user.title,
                )
            }
        }
    }

    /**
     * The message is empty when restoreAccount is null, that is, in the SearchUser use case.
     */
    private fun buildDeletedMessage(users: List<RestoreSubscriptionViewState.UsersFetched.UserItem>): String {
        val account = restoreAccount ?: return ""
        // With ids "a" and "b", joinToString's default ", " separator yields "a, b" for the plural
        // string. A single user yields "id a" instead. first() is reached only with a non-empty
        // list, because the Deleted state is never built from an empty one.
        val usersMessage = if (users.count() > 1) {
            resources.getString("subscriptionRestore_accountDeletedFewIds",
                users.joinToString(transform = { it.id })
            )
        } else {
            resources.getString("subscriptionRestore_accountDeletedOneId", "id ${users.first().id}")
        }
        return resources.getString("subscriptionRestore_accountDeletedMessage", usersMessage, "${account.login} (id ${account.id})")
    }

    /**
     * From NotFound, closing leads to UserNotFound without offering another method. From Found or
     * Deleted, it returns to Loading.
     */
    fun onCloseClick() {
        val currentState = state.value as? RestoreSubscriptionViewState.UsersFetched ?: return
        when (currentState.result) {
            RestoreSubscriptionViewState.UsersFetched.Result.NotFound -> {
                mutableState.value = RestoreSubscriptionViewState.UserNotFound(
                    tryOtherMethod = false
                )
            }
            else -> {
                mutableState.value = RestoreSubscriptionViewState.Loading
            }
        }
    }

    /**
     * Order matters: restore() decides useCase, texts must be rebuilt from it before any builder
     * runs, and the animator is stopped before the result is published so its Dismissed state gets
     * replaced.
     */
    fun onStart() {
        scope.launch {
            progressAnimator.start()
            val users = interactor.verifySubscription()
            restoreAccount = interactor.restore()
            useCase = if (restoreAccount == null) RestoreSubscriptionViewState.UseCase.SearchUser else RestoreSubscriptionViewState.UseCase.RestoreSubscription
            texts = UseCaseTexts(useCase)
            progressAnimator.stop()
            // Deleted users are only reported when no active user was found
            mutableState.value = when {
                // The empty check must come first, because all() is true on an empty list and an
                // empty result would otherwise be reported as Deleted.
                users.isEmpty() -> buildNotFoundState()
                users.all { it.isDeleted } -> buildDeletedState(users)
                else -> buildFoundState(users.filter { !it.isDeleted })
            }
        }
    }

    /**
     * It holds string-resource keys rather than resolved text, chosen once per use case, and the
     * builders pass them to resources.getString.
     */
    private class UseCaseTexts(useCase: RestoreSubscriptionViewState.UseCase) {
        val notFoundTitle: String
        val notFoundInstructions: String
        val deletedTitle: String
        val deletedInstructions: String
        val foundTitle: String
        val foundInstructions: String
        /**
         * The three button keys are the same for both use cases; only the title and instruction
         * keys vary.
         */
        val okButtonTitle: String = "signInMethodRestore_okButtonTitle"
        val supportButtonTitle: String = "signInMethodRestore_supportButtonTitle"
        val noMoveSubscriptionButtonTitle: String = "signInMethodRestore_noMoveSubscriptionButtonTitle"

        init {
            when (useCase) {
                RestoreSubscriptionViewState.UseCase.SearchUser -> {
                    notFoundTitle = "signInMethodRestore_usersNotFoundTitle"
                    // The not-found instructions differ by the platform the code runs on, as well
                    // as by use case.
                    notFoundInstructions = when (CurrentPlatform.platform) {
                        Platform.IOS -> "signInMethodRestore_usersNotFoundInstructionsIos"
                        Platform.ANDROID -> "signInMethodRestore_usersNotFoundInstructionsAndroid"
                    }
                    deletedTitle = "signInMethodRestore_usersDeletedTitle"
                    deletedInstructions = "signInMethodRestore_usersDeletedInstructions"
                    foundTitle = "signInMethodRestore_usersFoundTitle"
                    foundInstructions = "signInMethodRestore_usersFoundInstructions"
                }
                RestoreSubscriptionViewState.UseCase.RestoreSubscription -> {
                    notFoundTitle = "subscriptionRestore_accountNotFound"
                    notFoundInstructions = when (CurrentPlatform.platform) {
                        Platform.IOS -> "subscriptionRestore_accountNotFoundInstructionsIos"
                        Platform.ANDROID -> "subscriptionRestore_accountNotFoundInstructionsAndroid"
                    }
                    deletedTitle = "subscriptionRestore_accountDeleted"
                    deletedInstructions = "subscriptionRestore_accountDeletedInstructions"
                    foundTitle = "subscriptionRestore_accountFound"
                    foundInstructions = "subscriptionRestore_changeAccountInstructions"
                }
            }
        }
    }
}
