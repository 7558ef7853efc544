package ru.dalretra.mobile.domain.interactor.instrumentpicker

import app.budget.Instrument2
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.presentation.LocalizedStrings

/** The currency picker's search over the stored instruments. */
class InstrumentPickerInteractorTest {
    private val repository = object : Repository {
        private val seeded = mutableSetOf<ManagedObjectContext>()
        override fun <T : ManagedObject> fetch(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): List<T> {
            if (seeded.add(context)) {
                listOf("RUB" to "Russian ruble", "USD" to "US dollar", "EUR" to "Euro").forEach { (code, name) ->
                    (context.insert(ManagedObjectId(Model.INSTRUMENT, code)) as Instrument2).apply { this.code = code; symbol = code; title = name }
                }
            }
            return emptyList()
        }
        override fun count(fetchRequest: FetchRequest<*>, context: ManagedObjectContext) = 0
        override fun fetchObject(managedObject: ManagedObject, context: ManagedObjectContext, propertiesToFetch: Any?) = false
        override fun fetchUser(context: ManagedObjectContext) = context.insert(ManagedObjectId(Model.USER, "user")) as User
        override fun save(context: ManagedObjectContext) = Unit
        override fun loadUserData() = null
        override fun loadPaidTill(prolong: domain.api.ProlongResponseBody) = null
    }

    // No localized currency names: the picker shows the instruments' own titles.
    private val strings = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LocalizedStrings::class.java)) { _, _, _ -> "" } as LocalizedStrings

    @Test
    fun theQueryKeepsTheInstrumentsWhoseTitleOrCodeHoldsIt() = runBlocking {
        val interactor = InstrumentPickerInteractor({ repository }, strings, Dispatchers.Unconfined)

        assertEquals(listOf("USD"), interactor.loadInstrument("dollar").map { it.code })
        assertEquals(listOf("Euro"), interactor.loadInstrument("eur").map { it.title })
        assertEquals(3, interactor.loadInstrument("").size)
    }

    @Test
    fun withoutASignedInUserNothingIsFound() = runBlocking {
        assertEquals(emptyList<InstrumentVO>(), InstrumentPickerInteractor({ null }, strings, Dispatchers.Unconfined).loadInstrument(""))
    }
}
