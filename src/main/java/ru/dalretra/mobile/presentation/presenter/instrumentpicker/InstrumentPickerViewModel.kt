/*
 * Loads instruments for a search query and exposes them as a state flow, marking the instrument
 * whose id matches the preselected id. onCreate starts collecting query changes in the lifecycle
 * scope, and onSearchQueryChanged feeds new queries into that collector.
 */
package ru.dalretra.mobile.presentation.presenter.instrumentpicker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2 as InstrumentPickerInteractorInput
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.debounceExceptFirst
import ru.dalretra.mobile.platform.wrapStateFlow

class InstrumentPickerViewModel(
    private val interactor: InstrumentPickerInteractorInput,
    private val lifecycleScope: CoroutineScope
) {

    /**
     * Null until the first load completes, then the latest list; it is exposed read-only through
     * wrapStateFlow.
     */
    val state: StateFlow<List<InstrumentVO>?>

    /**
     * Starts empty, so the collector's first query is an empty string; setting an equal value
     * again emits nothing.
     */
    private val searchQuery = MutableStateFlow("")
    private val instrumentList = MutableStateFlow<List<InstrumentVO>?>(null)

    init {
        state = instrumentList.wrapStateFlow()
    }

    fun onCreate(selectedInstrumentId: String?) {
        lifecycleScope.launch {
            searchQuery.debounceExceptFirst(count = 1, timeoutMillis = 500)
                    .collect { query ->
                        val instruments = interactor.loadInstrument(query)
                        // Each result replaces the whole list, and only instruments whose id
                        // equals selectedInstrumentId are copied with isSelected set.
                        instrumentList.value = instruments.map { instrument ->
                            if (instrument.id == selectedInstrumentId) instrument.copy(isSelected = true) else instrument
                        }
                    }
        }
    }

    fun onSearchQueryChanged(searchQuery: String) {
        // Only updates the flow; loading happens in the collector that onCreate starts, which sees
        // only the latest value.
        this.searchQuery.value = searchQuery
    }

}
