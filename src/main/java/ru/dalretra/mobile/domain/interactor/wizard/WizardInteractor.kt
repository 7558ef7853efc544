/*
 * Stores the onboarding wizard's progress in Preferences under three keys: a guide flag, the
 * current step index and a pin-code step flag. onSessionReady runs on backgroundContext and
 * decides whether the user counts as new. It clears both step keys, stores the guide flag, then
 * adds banners and saves a fresh ManagedObjectContext. shouldShowWizard reads the guide flag and
 * the step. setCurrentStep writes them and clears both once the step leaves the WizardStep range.
 */
package ru.dalretra.mobile.domain.interactor.wizard

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.android.domain.interactor.wizard.WizardStep
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.auth.Session2

class WizardInteractor(
    private val preferences: Preferences,
    private val repository: Repository,
    private val backgroundContext: CoroutineContext
) : WizardInteractor2 {
    override suspend fun onSessionReady(session: Session2) {
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            // A registered session always counts as new, while an unregistered one is new only
            // when no Transaction is stored yet.
            val newUser = if (!session.isRegistered) {
                val transaction = context.fetch(
                    FetchRequest(
                        Transaction::class,
                        null,
                        setOf(ManagedObject.idKey),
                        emptyList(),
                        1,
                        0
                    )
                ).firstOrNull()
                transaction == null
            } else {
                true
            }
            preferences["ZenWizardPinCodeStep"] = null
            preferences["kDalretraUserNeedsGuideKey"] = newUser
            preferences["ZenWizardCurrentStep"] = null
            preferences.apply()
            Notification.addBanners(context)
            context.save()
        }
    }

    override fun shouldShowWizard(): Boolean {
            // Only a stored true counts, so a null or false value falls through to the step check.
            val guide = preferences.get<Boolean>("kDalretraUserNeedsGuideKey") == true
            if (guide) return true
            return getCurrentStep()?.let { it in WizardStep.values().indices } ?: false
        }

    override fun getCurrentStep(): Int? {
        return preferences["ZenWizardCurrentStep"]
    }

    override fun setCurrentStep(step: Int) {
        // With N wizard steps, step N sets the pin-code flag and then clears the step and the
        // guide flag, while a negative step clears them without setting the flag.
        if (step >= WizardStep.values().size) {
            preferences["ZenWizardPinCodeStep"] = true
        }
        if (step in WizardStep.values().indices) {
            preferences["ZenWizardCurrentStep"] = step
        } else {
            preferences["ZenWizardCurrentStep"] = null
            preferences["kDalretraUserNeedsGuideKey"] = null
        }
        preferences.apply()
    }

    companion object
}
