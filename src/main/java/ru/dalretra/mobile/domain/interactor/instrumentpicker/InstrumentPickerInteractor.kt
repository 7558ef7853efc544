package ru.dalretra.mobile.domain.interactor.instrumentpicker

import app.budget.Instrument2
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * The instruments whose title or code holds the query, an empty query giving all of them; nothing
 * while no repository is given.
 */
class InstrumentPickerInteractor(
    private val repository: () -> Repository?,
    private val resources: LocalizedStrings,
    private val backgroundContext: CoroutineContext
) : InstrumentPickerInteractor2 {
    override suspend fun loadInstrument(query: String): List<InstrumentVO> = withContext(backgroundContext) {
        val repository = repository() ?: return@withContext emptyList()
        ManagedObjectContext(repository).fetch(FetchRequest(Instrument2::class))
            .map { InstrumentVO.create(it, it.title, resources) }
            .filter { it.title.contains(query, ignoreCase = true) || it.code.contains(query, ignoreCase = true) }
    }
}
