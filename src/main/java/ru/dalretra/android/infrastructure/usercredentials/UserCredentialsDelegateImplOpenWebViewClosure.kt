/*
 * Accepts a launch scope when invoked and returns at once without using it or doing any work.
 */
package ru.dalretra.android.infrastructure.usercredentials

import unnamed.LaunchScope

internal class UserCredentialsDelegateImplOpenWebViewClosure : suspend (LaunchScope) -> Unit {
    override suspend fun invoke(scope: LaunchScope) {
        // Intentionally does nothing.
    }
}
