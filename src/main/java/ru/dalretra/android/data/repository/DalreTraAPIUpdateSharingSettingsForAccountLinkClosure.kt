/*
 * Suspend function that builds a dynamic link for sharing an account from the web base URL,
 * "/share/account/", the token and a trailing slash.
 */
package ru.dalretra.android.data.repository

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.infrastructure.network.NetworkHosts

internal class DalreTraAPIUpdateSharingSettingsForAccountLinkClosure(private val token: String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? =
        DalreTraAPI.createDynamicLink(NetworkHosts.hostResolver.webBaseUrl.value + "/share/account/" + token + "/", true, true)
}
