package ru.dalretra.mobile.domain.interactor.instrumentpicker;

import kotlin.coroutines.Continuation;

public interface InstrumentPickerInteractor2 {
    /**
     * Looks up a single instrument by its string id.
     */
    Object loadInstrument(String instrumentId, Continuation continuation);
}
