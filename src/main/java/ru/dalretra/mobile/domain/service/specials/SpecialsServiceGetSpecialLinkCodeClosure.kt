/*
 * Exposes the service source's fetchCode as a suspend function value; the scope argument is never
 * used and a null code is returned as is.
 */
package ru.dalretra.mobile.domain.service.specials

import kotlinx.coroutines.CoroutineScope

internal class SpecialsServiceGetSpecialLinkCodeClosure(
    private val service: SpecialsService
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope) = service.source.fetchCode()
}
