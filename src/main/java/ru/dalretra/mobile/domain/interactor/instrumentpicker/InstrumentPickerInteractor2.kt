package ru.dalretra.mobile.domain.interactor.instrumentpicker

interface InstrumentPickerInteractor2 {
    /**
     * Looks up the instruments that match the search query.
     */
    suspend fun loadInstrument(query: String): List<InstrumentVO>
}
