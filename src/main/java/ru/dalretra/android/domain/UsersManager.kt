package ru.dalretra.android.domain

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.service.user.UserService
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Session steps for the signed-in user, run off the main thread.
 */
class UsersManager(
    private val userService: UserService,
    private val backgroundContext: CoroutineContext
) {
    /**
     * Marks the user as activated once a transaction exists since the stored date.
     */
    fun onSessionAuthorized() {
        CoroutineScope(backgroundContext).launch { userService.activateUser(PlatformDate()) }
    }
}
