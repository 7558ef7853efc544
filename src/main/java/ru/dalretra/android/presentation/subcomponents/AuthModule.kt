/*
 * Builds the authentication objects for one screen from the coroutine scope, Activity and
 * ActivityResultRegistry given at construction. Every factory method here shares those three
 * values. The delegate and interactor are linked both ways. createAuthDelegate makes an
 * AuthDelegateImpl, and createAuthInteractor must then receive that same delegate so it can attach
 * the new interactor to it. The auth view model is built from the interactor, while the password
 * recovery view model needs only the AuthService and strings.
 */
package ru.dalretra.android.presentation.subcomponents

import android.app.Activity
import androidx.activity.result.ActivityResultRegistry
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.infrastructure.auth.AuthDelegateImpl
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator
import ru.dalretra.mobile.presentation.presenter.auth.AuthViewModel
import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.PasswordRecoveryViewModel
import sync.DataSyncService

class AuthModule(
    private val scope: CoroutineScope,
    private val activity: Activity,
    private val registry: ActivityResultRegistry
) {

    fun createAuthInteractor(
        subscriptionService: SubscriptionService,
        authService: AuthService,
        pluginRepository: PluginRepository,
        remoteConfigManager: RemoteConfigManager,
        delegate: AuthInteractor.AuthDelegate,
        backgroundContext: CoroutineContext,
        authPreferences: AuthPreferences
    ): AuthInteractor2 {
        // Splits the system locale id on underscores and uses the first two parts, so "ru_RU"
        // gives Locale("ru", "RU"). The id must contain at least one underscore, and any parts
        // after the second are dropped.
        val localeCode = ZenUtils.getSystemLocaleId().split("_").let { Locale(it[0], it[1]) }
        // The delegate must be an AuthDelegateImpl, which is what createAuthDelegate returns.
        // After construction the interactor is attached to it through a cast, and any other
        // delegate type makes that cast fail.
        val interactor = AuthInteractor(
            delegate,
            authService,
            subscriptionService,
            pluginRepository,
            remoteConfigManager,
            scope,
            localeCode,
            backgroundContext,
            authPreferences
        )
        (delegate as AuthDelegateImpl).attachInteractor(interactor)
        return interactor
    }

    fun createAuthViewModel(
        interactor: AuthInteractor2,
        resources: LocalizedStrings,
        analytics: OnboardingAnalyticsDecorator
    ): AuthViewModel {
        return AuthViewModel(scope, interactor, resources, analytics)
    }

    fun createAuthDelegate(
        repository: Repository,
        preferences: Preferences,
        dalreTraAPI: DalreTraAPI,
        backgroundContext: CoroutineContext,
        dataSyncService: DataSyncService,
        subscriptionService: SubscriptionService
    ): AuthInteractor.AuthDelegate {
        // The Activity and result registry come from the module rather than from the caller, so
        // the delegate is bound to the screen this module was built for.
        return AuthDelegateImpl(
            activity,
            preferences,
            dalreTraAPI,
            backgroundContext,
            registry,
            repository,
            dataSyncService,
            subscriptionService
        )
    }

    fun createPasswordRecoveryViewModel(
        authService: AuthService,
        resources: LocalizedStrings
    ): PasswordRecoveryViewModel {
        // Derives the locale the same way as createAuthInteractor, with the same underscore
        // requirement.
        val localeCode = ZenUtils.getSystemLocaleId().split("_").let { Locale(it[0], it[1]) }
        return PasswordRecoveryViewModel(scope, authService, resources, localeCode)
    }

}
