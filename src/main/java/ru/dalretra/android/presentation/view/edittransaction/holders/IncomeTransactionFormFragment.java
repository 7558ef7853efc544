/*
 * Income variant of the simple form: it uses the simple layout, gives the payee field the source
 * hint and always reports the income direction.
 */
package ru.dalretra.android.presentation.view.edittransaction.holders;

import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject;
import ru.dalretra.android.R;

public class IncomeTransactionFormFragment extends SimpleTransactionFormFragment {
    @Override
    public final void initViews() {
        super.initViews();
        payeeField.setHint(R.string.editTransaction_source);
    }

    @Override
    public final int getLayoutId() {
        return ru.dalretra.android.R.layout.transaction_form_simple;
    }

    @Override
    public final MoneyObject.Direction getDirection() {
        // A constant, so this form's direction never changes.
        return MoneyObject.Direction.income;
    }
}
