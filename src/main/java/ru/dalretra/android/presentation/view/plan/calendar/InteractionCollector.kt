/*
 * Maps a flow of Compose interactions to a direction callback. Each emitted value goes from emit
 * to onInteraction, and only c_2 interactions call onDirection; all others are ignored.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.c_2
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class InteractionCollector(
    private val listIndex: State<Int>,
    private val onDirection: Function1<Int, Unit>
) : FlowCollector<Interaction> {
    suspend fun onInteraction(interaction: Interaction) {
        if (interaction is c_2) {
            // Indexes below 6 give -1 and all others give 1, so index 5 yields -1 and index 6
            // yields 1.
            val dx = if (listIndex.value < 6) {
                -1
            } else {
                1
            }
            onDirection.invoke(dx)
        }
    }

    override suspend fun emit(value: Interaction) {
        onInteraction(value)
    }
}
