/*
 * Three states a prediction can be in: no data, no prediction, or predicted.
 */
package ru.dalretra.mobile.domain.interactor.prediction.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PredictionState {
    NO_DATA,
    NO_PREDICTION,
    PREDICTED;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
