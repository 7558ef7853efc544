/*
 * Answers the wizard's SMS-parsing step: whether parsing is on, whether SMS permission is
 * available, storing the user's choice and reading which onboarding variant to show. Preference
 * reads and writes go through backgroundContext, but the permission check runs in the caller's
 * context.
 */
package ru.dalretra.mobile.domain.interactor.wizard.smsparsing

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant
import ru.dalretra.mobile.data.preferences.UserPreferences
import ru.dalretra.mobile.domain.interactor.wizard.connection.WizardConnectionInteractor
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.util.Either

class WizardSmsParsingInteractor(private val repository: Repository, private val backgroundContext: CoroutineContext, private val delegate: SmsPermissionRepository, val authPreferences: AuthPreferences, val userPreferences: UserPreferences) : SmsParsingInteractor {
    override suspend fun isParsingEnabled(): Boolean {
        // Parsing counts as enabled when a bank is connected; a new connection interactor is built
        // on each call from the same repository, context and auth preferences.
        return WizardConnectionInteractor(repository, backgroundContext, authPreferences).isBankConnected()
    }

    override suspend fun checkAvailability(): Either<Throwable, Boolean> {
        return delegate.checkSmsPermission()
    }

    override suspend fun setParsingEnabled(enabled: Boolean) {
        withContext(backgroundContext) {
            userPreferences.savePreferences(enabled)
        }
    }

    override suspend fun getOnboardingVariant(): OnboardingConnectionStepVariant = withContext(backgroundContext) {
        authPreferences.getOnboardingConnectionStepVariant()
    }
}
