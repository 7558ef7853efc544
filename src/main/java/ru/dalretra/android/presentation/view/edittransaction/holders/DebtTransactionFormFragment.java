/*
 * Form for debts and loans. Two buttons switch between the debt and lend directions.
 * fillMoneyObject writes the selected account and the shared debt account from DataCache to
 * opposite sides of the table object. The direction is read back from the stored object in
 * updateAccountList before the inherited list is built and a suggestion task starts. The split
 * button is hidden, and a suggestion response that carries details also runs an extra
 * SuggestRunnable.
 */
package ru.dalretra.android.presentation.view.edittransaction.holders;

import android.view.View;

import java.math.BigDecimal;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.tableobjects.Account;
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject;
import ru.dalretra.android.R;

import unnamed.DataCache;
import unnamed.DebtClickListener;
import unnamed.LendClickListener;
import unnamed.SuggestRunnable;
import unnamed.TransactionSuggest;
import unnamed.Utils;

public class DebtTransactionFormFragment extends PayedTransactionFormFragment {
    public View debtButton;
    public View lendButton;
    public MoneyObject.Direction direction;

    @Override
    public final void initViews() {
        super.initViews();
        splitButton.setVisibility(View.GONE);
        debtButton = view.findViewById(ru.dalretra.android.R.id.debt_button);
        debtButton.setOnClickListener(new DebtClickListener(this));
        lendButton = view.findViewById(ru.dalretra.android.R.id.lend_button);
        lendButton.setOnClickListener(new LendClickListener(this));
        accountSpinner.setFloatingLabel(2);
        accountSpinner.setFloatingLabelTextColor(Utils.getColor(ru.dalretra.android.R.color.text_secondary));
    }

    @Override
    public final int getLayoutId() {
        return ru.dalretra.android.R.layout.transaction_form_debt;
    }

    @Override
    public final MoneyObject.Direction getDirection() {
        return direction;
    }

    @Override
    public final MoneyObject fillMoneyObject() {
        Account account = (Account) accountSpinner.getSelectedItem();
        // A null direction, which is possible before setDirection runs, takes the lend branch. For
        // debt, the selected account is the income side and the debt account is the outcome side;
        // lend reverses this. With no selection, null is stored on the user's side.
        if (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt) {
            ((MoneyObject) table).incomeAccount = account != null ? account.id : null;
            ((MoneyObject) table).outcomeAccount = DataCache.getDebtAccountId();
        } else {
            ((MoneyObject) table).incomeAccount = DataCache.getDebtAccountId();
            ((MoneyObject) table).outcomeAccount = account != null ? account.id : null;
        }
        // Income and outcome get the same unsigned parsed amount, and text that fails to parse
        // gives zero on both. The superclass then sets payee and merchant and cancels any
        // suggestion task.
        try {
            ((MoneyObject) table).outcome = ((MoneyObject) table).income = Utils.parseDecimal(String.valueOf(sumField.getText()));
        } catch (NumberFormatException e) {
            ((MoneyObject) table).outcome = ((MoneyObject) table).income = BigDecimal.ZERO;
        }
        return super.fillMoneyObject();
    }

    @Override
    public final void updateAccountList() {
        // Must come first: super.updateAccountList reads getDirection to choose which stored
        // account to preselect and whether to request owner accounts only. startSuggestTask runs
        // last because it reads the spinner selection that the list build sets up.
        setDirection(((MoneyObject) table).getDirection());
        super.updateAccountList();
        startSuggestTask();
    }

    public final void setDirection(MoneyObject.Direction direction) {
        // Income and debt both map to debt, and every other value, null included, maps to lend.
        // The method uses views bound in initViews, so it must not run before that.
        if (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt) {
            this.direction = MoneyObject.Direction.debt;
            debtButton.setSelected(true);
            lendButton.setSelected(false);
            payeeField.setHint(R.string.editTransaction_debtPayee);
            accountSpinner.setHint(R.string.editTransaction_incomeAccount);
        } else {
            this.direction = MoneyObject.Direction.lend;
            debtButton.setSelected(false);
            lendButton.setSelected(true);
            payeeField.setHint(R.string.editTransaction_lendPayee);
            accountSpinner.setHint(R.string.editTransaction_outcomeAccount);
        }
    }

    @Override
    public final void applySuggest(TransactionSuggest request, TransactionSuggest response) {
        super.applySuggest(request, response);
        if (response.details != null) {
            DalreTra.execute(new SuggestRunnable(this, response, false, 6));
        }
    }
}
