/*
 * Text callback that forwards each query string, unchanged, to the search controller's
 * onQueryChanged handler and keeps no state.
 */
package ru.dalretra.mobile.presentation.view.main

import unnamed.MainSearchController

internal class MainScreenMainScreenClosure4x7x1(
    private val controller: MainSearchController,
) : (String) -> Unit {
    override fun invoke(value: String) {
        controller.onQueryChanged(value)
    }
}
