/*
 * Supplies profile data for the signed-in user and keeps its output refreshed. getUser registers
 * on the event bus, then reads the user, subscription, family count and last sync date in a fresh
 * ManagedObjectContext on the background context, and returns a UserVO. onEvent calls getUser
 * again when a ChangeSet touches USER and pushes the result to the output.
 */
package ru.dalretra.mobile.domain.interactor.userinfo

import app.changes.ChangeSet
import app.changes.EventBus
import app.changes.EventListener
import app.changes.TimelineChange
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct.Billing.WEB
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import sync.DataSyncService
import ru.dalretra.mobile.util.Either
import delegates.weak

class UserInfoInteractor(
    private val repository: Repository,
    private val dalreTraAPI: DalreTraAPI,
    private val dataSyncService: DataSyncService,
    private val authService: AuthService,
    private val backgroundContext: CoroutineContext,
    private val eventBus: EventBus,
    private val subscriptionService: SubscriptionService,
    private val platformBillingType: SubscriptionProduct.Billing,
) : UserInfoInteractorInput, EventListener {
    /**
     * Held through the weak delegate, so this interactor does not keep the output alive; every
     * update is skipped while it is null.
     */
    var output by weak<UserInfoInteractorOutput>()

    override suspend fun getUser(): UserVO {
        // Only WEB billing means no store; any other billing type counts as store-available and is
        // passed on to subscriptionFor.
        val isStoreAvailable = platformBillingType != WEB
        // This runs on every getUser call, including the calls made from onEvent; EventBus decides
        // what a repeated registration does.
        eventBus.register(this)
        val userInfo = withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val user = context.user
            val subscription = user.subscriptionFor(isStoreAvailable)
            val familyUsersCount = context.countFamilyUsers(user)
            val lastSyncDate = dataSyncService.lastSyncDate()
            UserVO(
                name = user.name,
                email = user.email,
                subscription = subscription,
                familyUsersCount = familyUsersCount,
                lastSyncDate = lastSyncDate,
                authenticationProvider = authService.authState?.user?.authenticationProvider ?: AuthenticationProvider.CREDENTIALS
            )
        }
        // Without a store, check in the background whether a web subscription exists
        if (!isStoreAvailable && !userInfo.subscription.isSubscriptionEnabled) {
            // This runs in the caller's coroutine scope, so getUser returns without waiting.
            // The corrected info reaches only the output.
            CoroutineScope(coroutineContext).async {
                val result = subscriptionService.setAutoRenew(false)
                // Only a successful result that contains at least one WEB product sets
                // isSubscriptionEnabled to true. A Left, or a list with no WEB entry, leaves the
                // output untouched.
                if (result is Either.Right && result.value.any { it.billing == WEB }) {
                    output?.updateUserInfo(
                        userInfo.copy(
                            subscription = userInfo.subscription.copy(
                                isSubscriptionEnabled = true
                            )
                        )
                    )
                }
            }
        }
        return userInfo
    }

    override suspend fun addTelegramBot() = withContext(backgroundContext) {
        dalreTraAPI.getBotCode()
    }

    override suspend fun confirmLogout(): Boolean {
        return withContext(backgroundContext) {
            // The result only reports whether unsynced changes exist; logout does not consult it.
            dataSyncService.hasUnsavedChanges()
        }
    }

    override fun logout() {
        authService.logout()
    }

    override suspend fun onEvent(change: TimelineChange) {
        // Any ChangeSet with at least one USER entry triggers a full reload through getUser, which
        // registers again and may rerun the web subscription check.
        if (change is ChangeSet && change.all.any { it.model == Model.USER }) {
            output?.updateUserInfo(getUser())
        }
    }
}
