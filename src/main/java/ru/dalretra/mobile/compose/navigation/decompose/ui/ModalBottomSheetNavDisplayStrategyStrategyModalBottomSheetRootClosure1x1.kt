package ru.dalretra.mobile.compose.navigation.decompose.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Реакция на смену data в ChildSlot: монтировать/закрывать sheet.
 *
 * - `sheet1 → sheet2` (без нуля): hide() текущего sheet, затем запоминаем новую data.
 * - `sheet → null`: внутренний hide(); если sheet после этого скрыт, дёргается onDismissRequest
 *   и сбрасывается последняя data.
 * - `null → sheet`: запоминаем data.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ModalBottomSheetNavDisplayStrategyStrategyModalBottomSheetRootClosure1x1(
  private val data: Any?,
  private val sheetState: SheetState,
  private val scope: CoroutineScope,
  private val lastNonNullData: androidx.compose.runtime.MutableState<Any?>,
  private val currentOnDismissRequest: androidx.compose.runtime.State<() -> Unit>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(effectScope: CoroutineScope) {
    // Null data only acts while the sheet is visible, so a hidden sheet is never dismissed twice.
    if (data == null) {
      if (sheetState.isVisible) {
        // Hide runs in the outer scope, so it continues even if this effect is cancelled by a new
        // data value.
        scope.launch {
          // Отмена hide() не мешает проверить, скрылся ли sheet.
          try {
            sheetState.hide()
          } catch (e: CancellationException) {
          }
          // If hide() was cancelled and the sheet is still visible, dismissal is not reported and
          // the last data is kept.
          if (!sheetState.isVisible) {
            currentOnDismissRequest.value.invoke()
            lastNonNullData.value = null
          }
        }
      }
    } else {
      val previous = lastNonNullData.value
      if (previous != null && previous != data) {
        // Switching directly between two sheets hides the old one inline before the new data is
        // stored.
        sheetState.hide()
      }
      lastNonNullData.value = data
    }
  }
}
