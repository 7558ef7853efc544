/*
 * Exposes a Dp state's current value as a plain height property.
 */
package ru.dalretra.android.presentation.view.accountbalance

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.Dp

internal class HeightState(
height: State<Dp>,
) {
/**
 * Delegation reads the state on every access rather than copying it once.
 */
val height: Dp by height
}
