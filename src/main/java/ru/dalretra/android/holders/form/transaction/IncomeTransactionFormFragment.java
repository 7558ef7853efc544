/*
 * Income form that reuses the simple transaction layout and parent form, fixing the direction to
 * income and hinting the payee field as the money's source.
 */
package ru.dalretra.android.holders.form.transaction;

import ru.dalretra.android.R;
import ru.dalretra.android.tableobjects.MoneyObject;

public class IncomeTransactionFormFragment extends SimpleTransactionFormFragment {

    @Override
    public MoneyObject.Direction getDirection() {
        return MoneyObject.Direction.income;
    }

    @Override
    protected void initViews() {
        super.initViews();
        payeeInput.setHint(R.string.editTransaction_source);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transaction_form_simple;
    }

}
