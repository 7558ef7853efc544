/*
 * Reports the provider of the current session's credentials as the login method.
 */
package ru.dalretra.mobile.domain.interactor.helpshift

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider

internal class HelpshiftInteractorGetLoginMethodClosure2(
    private val interactor: HelpshiftInteractor
) : suspend (CoroutineScope) -> AuthenticationProvider {

    /**
     * When there is no session, no credentials or no provider, the result is CREDENTIALS.
     */
    override suspend fun invoke(scope: CoroutineScope): AuthenticationProvider = interactor.authenticationService.session()?.credentials?.provider
            ?: AuthenticationProvider.CREDENTIALS
}
