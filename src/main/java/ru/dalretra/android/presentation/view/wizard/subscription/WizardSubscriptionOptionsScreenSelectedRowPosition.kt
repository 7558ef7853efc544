package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.runtime.MutableState

/** Stores the measured position of the selected product row, which the scroll-to-selected effect reads. */
internal fun setSelectedRowPosition(result: MutableState<Float>, position: Float) {
    result.value = position
}

internal fun getSelectedRowPosition(state: MutableState<Float>): Float = state.value
