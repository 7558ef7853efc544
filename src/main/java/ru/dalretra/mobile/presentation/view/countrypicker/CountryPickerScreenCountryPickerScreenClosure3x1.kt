/*
 * Turns the country picker view model into a callback that receives search text.
 */
package ru.dalretra.mobile.presentation.view.countrypicker

import ru.dalretra.mobile.presentation.presenter.countrypicker.CountryPickerViewModel

internal data class CountryPickerScreenCountryPickerScreenClosure3x1(
    private val receiver: CountryPickerViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        // Overwrites the previous query, so only the latest text is held.
        receiver.searchQuery.value = query
    }
}
