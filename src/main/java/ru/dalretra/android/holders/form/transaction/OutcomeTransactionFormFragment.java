/*
 * Expense form that reuses the simple transaction layout and parent form, fixing the direction to
 * outcome and hinting the payee field as the place of spending.
 */
package ru.dalretra.android.holders.form.transaction;

import ru.dalretra.android.R;
import ru.dalretra.android.tableobjects.MoneyObject;

public class OutcomeTransactionFormFragment extends SimpleTransactionFormFragment {

    @Override
    public MoneyObject.Direction getDirection() {
        return MoneyObject.Direction.outcome;
    }

    @Override
    protected void initViews() {
        super.initViews();
        payeeInput.setHint(R.string.editTransaction_place);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transaction_form_simple;
    }
}
