/*
 * Lambda object for a text callback that writes each string it receives into the presenter's query
 * value, replacing whatever was there.
 */
package ru.dalretra.mobile.presentation.view.instrumentpicker

import ru.dalretra.mobile.presentation.presenter.instrumentpicker.InstrumentPickerPresenter

internal class InstrumentPickerScreenInstrumentPickerScreenClosure1x1(
    private val presenter: InstrumentPickerPresenter,
) : (String) -> Unit {
    override fun invoke(value: String) {
        presenter.query.value = value
    }
}
