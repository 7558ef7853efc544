package ru.dalretra.mobile.domain.interactor.wizard

import java.lang.reflect.Proxy
import app.budget.Instrument2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.android.domain.interactor.wizard.WizardStep
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.interactor.wizard.currency.WizardCurrencyInteractor
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.Decimal
import sources.PreferencePair
import sync.DataSyncService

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

    @Test
    fun aNewCurrencyConvertsTheDebtBalanceIntoIt() = runBlocking {
        val book = Book()
        (book.context.insert(ManagedObjectId(Model.INSTRUMENT, "USD")) as Instrument2).apply { code = "USD"; rate = Decimal(100) }
        val debt = book.account("debt", 1000, Account.Type.DEBT)
        // Sync, subscription and preferences play no part in the conversion.
        fun <T> unused(type: Class<T>) = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })
        val sync = DataSyncService(book.repository, unused(PreferencePair::class.java), unused(DalreTraAPI::class.java))
        WizardCurrencyInteractor(book.repository, Dispatchers.Unconfined, sync, unused(SubscriptionService::class.java), unused(AuthPreferences::class.java))
            .setCurrency("USD")
        assertEquals(Decimal(10), debt.balance)
    }
}
