/*
 * Mutable cell pairing a state, NO_VALUE unless given, with a growable list of integers.
 */
package ru.dalretra.mobile.domain.interactor.prediction

class PredictionCell(var state: State = State.NO_VALUE) {
    val items = mutableListOf<Int>()

    enum class State(rawValue: String) {
        NO_VALUE("noValue"),
        ADDED_VALUE("addedValue"),
        NOT_PROCESSED("notProcessed");
    }
}
