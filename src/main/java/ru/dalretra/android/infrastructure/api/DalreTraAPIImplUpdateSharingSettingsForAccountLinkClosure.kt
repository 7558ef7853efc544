/*
 * Suspend closure that asks the app's dynamic link service to create a link to the account share
 * path, built from the configured base URL and the given token.
 */
package ru.dalretra.android.infrastructure.api

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import unnamed.WebConfig

internal class DalreTraAPIImplUpdateSharingSettingsForAccountLinkClosure(
    private val token: String
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return DalreTra.instance.appComponent.dynamicLinkServiceProvider.get()
            .createLink("${WebConfig.instance.baseUrl.value}/share/account/$token/")
    }
}
