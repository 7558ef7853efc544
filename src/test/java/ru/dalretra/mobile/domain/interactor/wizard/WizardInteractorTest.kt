package ru.dalretra.mobile.domain.interactor.wizard

import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.android.domain.interactor.wizard.WizardStep
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.model.Repository

/** Whether the wizard shows after sign-in, and at which step it goes on. */
class WizardInteractorTest {
    private val stored = HashMap<String, Any?>()
    private val preferences = object : Preferences {
        override fun apply() {}
        @Suppress("UNCHECKED_CAST")
        override fun <T> get(key: String): T = stored[key] as T
        override fun set(key: String, value: Any?) { stored[key] = value }
    }
    // The step rules read no data, so any repository call fails the test.
    private val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Repository::class.java)) { _, _, _ ->
        throw AssertionError("unexpected repository call")
    } as Repository
    private val interactor = WizardInteractor(preferences, repository, Dispatchers.Unconfined)

    @Test
    fun aStepInsideTheWizardIsResumed() {
        interactor.setCurrentStep(WizardStep.Budget.ordinal)
        assertEquals(WizardStep.Budget.ordinal, interactor.getCurrentStep())
        assertTrue(interactor.shouldShowWizard())
    }

    @Test
    fun aStepPastTheLastEndsTheWizardAndAsksForThePin() {
        stored["kDalretraUserNeedsGuideKey"] = true
        interactor.setCurrentStep(WizardStep.values().size)
        assertNull(interactor.getCurrentStep())
        assertEquals(true, stored["ZenWizardPinCodeStep"])
        assertFalse(interactor.shouldShowWizard())
    }

    @Test
    fun aNewUserSeesTheWizardWithoutAStoredStep() {
        stored["kDalretraUserNeedsGuideKey"] = true
        assertTrue(interactor.shouldShowWizard())
    }
}
