/*
 * Exposes the parent-tag picker state as a read-only flow that holds null until onCreate's load
 * finishes, then holds the interactor's result for the given child tag.
 */
package ru.dalretra.mobile.presentation.presenter.parenttagpicker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ChildTag
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2
import ru.dalretra.mobile.platform.StateFlow
import ru.dalretra.mobile.platform.wrapStateFlow

class ParentTagPickerViewModel(
    private val interactor: ParentTagPickerInteractor2,
    private val lifecycleScope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow<ParentTagPickerState?>(null)
    val state: StateFlow<ParentTagPickerState?> = mutableState.wrapStateFlow()

    fun onCreate(childTag: ChildTag) {
        lifecycleScope.launch {
            // Each onCreate call starts its own load, so the last one to finish sets the state.
            mutableState.value = interactor.loadParentTags(childTag)
        }
    }
}
