package ru.dalretra.mobile.presentation.view.instrumentpicker

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.InstrumentItem

// Scrolls the list to the selected instrument, or to the top when none is selected.
internal class InstrumentPickerScreenInstrumentPickerScreenClosure3x1x4x1(
    private val instruments: List<InstrumentItem>,
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // indexOfFirst gives -1 when no item is selected, which is mapped to index 0 so the list
        // goes to the top.
        var selectedIndex = instruments.indexOfFirst { it.isSelected }
        if (selectedIndex < 0) {
            selectedIndex = 0
        }
        // Skipping the call when the first visible item already matches avoids a redundant scroll
        // and keeps the offset the user has there.
        if (listState.firstVisibleItemIndex != selectedIndex) {
            // Offset 0 puts the chosen item's top edge at the top of the viewport.
            listState.scrollToItem(selectedIndex, 0)
        }
    }
}
