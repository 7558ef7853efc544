/*
 * Click handler that opens an instrument picker dialog for the account edit fragment and writes
 * the picked instrument's id and title back into that fragment's fields and label.
 */
package ru.dalretra.android.fragments;

import android.view.View;

import kotlin.Unit;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialog;
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentVO;

class CurrencyPickerListener implements View.OnClickListener {
    final AccountEditFragment fragment;

    CurrencyPickerListener(AccountEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns Unit.INSTANCE because the dialog's callback is a Kotlin function that must return
     * Unit.
     */
    private Unit applyInstrument(InstrumentVO currency) {
        fragment.instrumentId = Long.valueOf(currency.getId());
        fragment.currencyLabel.setText(currency.getTitle());

        return Unit.INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // The current instrument is passed as preselection only when its id is positive; otherwise
        // the dialog gets null.
        InstrumentPickerBottomDialog dialog = new InstrumentPickerBottomDialog(
                fragment.requireContext(),
                fragment.getString(R.string.editAccount_currency),
                fragment.instrumentId > 0 ? fragment.instrumentId.toString() : null,
                (currency) -> applyInstrument(currency)
        );
        dialog.show();
    }
}
