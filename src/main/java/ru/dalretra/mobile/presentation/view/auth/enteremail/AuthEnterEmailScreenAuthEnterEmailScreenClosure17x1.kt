/*
 * Scrolls the privacy terms into view when the email-entry state sets scrollToTerms.
 */
package ru.dalretra.mobile.presentation.view.auth.enteremail

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.CoroutineScope
import unnamed.EnterEmailContent

internal class AuthEnterEmailScreenAuthEnterEmailScreenClosure17x1(
    private val state: EnterEmailContent?,
    private val privacyTermsBringIntoViewRequester: BringIntoViewRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null state or a false flag does nothing, and bringIntoView suspends the coroutine here
        // until the request finishes.
        if (state?.scrollToTerms == true) {
            privacyTermsBringIntoViewRequester.bringIntoView()
        }
    }
}
