/*
 * Provides factories for the user layer, chained from network access up to the manager.
 * createUserApi builds the data source and createUserActivationManager builds the activation
 * manager. createUserService combines those two, and createUsersManager wraps the service with a
 * background context, so a caller builds them in that order. The module holds no state, and each
 * call makes a new object.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import plugins.AnalyticsTracker
import ru.dalretra.android.domain.UsersManager
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.user.UserActivationManager
import ru.dalretra.mobile.domain.service.user.UserApiImpl
import ru.dalretra.mobile.domain.service.user.UserDataSource
import ru.dalretra.mobile.domain.service.user.UserService
import ru.dalretra.mobile.infrastructure.network.HostResolver
import ru.dalretra.mobile.infrastructure.network.RequestExecutor

class UserModule {
    fun createUsersManager(
        userService: UserService,
        backgroundContext: CoroutineContext
    ): UsersManager = UsersManager(
        userService = userService,
        backgroundContext = backgroundContext
    )

    fun createUserService(
        api: UserDataSource,
        userActivationManager: UserActivationManager
    ): UserService = UserService(
        api = api,
        userActivationManager = userActivationManager
    )

    fun createUserActivationManager(
        repository: Repository,
        preferences: Preferences,
        analytics: AnalyticsTracker
    ): UserActivationManager = UserActivationManager(
        repository = repository,
        preferences = preferences,
        analytics = analytics
    )

    /**
     * Only the API base URL is read from the host resolver, once, when the API object is built;
     * the resolver itself is not passed on.
     */
    fun createUserApi(
        dalreTraAPI: DalreTraAPI,
        httpClient: RequestExecutor,
        hostResolver: HostResolver,
    ): UserDataSource =
        UserApiImpl(
            dalreTraAPI = dalreTraAPI,
            httpClient = httpClient,
            baseUrl = hostResolver.apiBaseUrl
        )
}
