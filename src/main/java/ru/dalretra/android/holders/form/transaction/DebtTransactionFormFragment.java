/*
 * Transaction form for debts and loans, built on the paid-transaction form. Two buttons pick the
 * direction through setDirection, which stores debt or lend and swaps the field hints.
 * buildMoneyObject then pairs the chosen account with the session's debt account and copies one
 * entered sum into both income and outcome. Tapping a suggestion with similar merchants also loads
 * them in the background for the payee list.
 */
package ru.dalretra.android.holders.form.transaction;

import android.database.Cursor;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.suggest.SuggestBuilder;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.tableobjects.Merchant;
import ru.dalretra.android.tableobjects.MoneyObject;

public class DebtTransactionFormFragment extends PayedTransactionFormFragment {

    private View debtButton;
    private View lendButton;
    /**
     * Holds debt or lend once setDirection has run. It is null before that, and buildMoneyObject
     * then takes the lend branch.
     */
    private MoneyObject.Direction direction;

    @Override
    public MoneyObject buildMoneyObject() {
        final Account account = (Account) accountSpinner.getSelectedItem();
        // For a debt, money arrives in the selected account from the debt account; for a lend it
        // flows the other way. A missing selection leaves that side null.
        if (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt) { // debt
            content.incomeAccount = account != null ? account.id : null;
            content.outcomeAccount = SessionCache.getDebtAccountId();
        } else { // lend
            content.incomeAccount = SessionCache.getDebtAccountId();
            content.outcomeAccount = account != null ? account.id : null;
        }
        try {
            // Both sides take the same parsed sum, and unparseable text yields zero on both.
            content.income = ZenUtils.parseLocalizedDecimal(String.valueOf(sumInput.getText()));
            content.outcome = content.income;
        } catch (NumberFormatException ex) {
            content.income = BigDecimal.ZERO;
            content.outcome = BigDecimal.ZERO;
        }
        return super.buildMoneyObject();
    }

    @Override
    public MoneyObject.Direction getDirection() {
        return direction;
    }

    @Override
    protected void initViews() {
        super.initViews();

        splitButton.setVisibility(View.GONE);

        // Debt/lend button
        debtButton = view.findViewById(R.id.debt_button);
        debtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Income is passed here and stored as debt by setDirection, then suggestions are
                // refreshed for the new direction.
                setDirection(MoneyObject.Direction.income);
                updateSuggest(null);
            }
        });
        lendButton = view.findViewById(R.id.lend_button);
        lendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDirection(MoneyObject.Direction.outcome);
                updateSuggest(null);
            }
        });

        accountSpinner.setFloatingLabel(2);
        accountSpinner.setFloatingLabelTextColor(ZenUtils.getResourceColor(R.color.text_secondary));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transaction_form_debt;
    }

    @Override
    protected void applySuggest(final SuggestBuilder.SuggestCandidate applySuggest, final SuggestBuilder.SuggestCandidate tapSuggest) {
        super.applySuggest(applySuggest, tapSuggest);
        // A tapped suggestion with a similar list also gets up to five of those merchants loaded
        // off the main thread and passed to setAllMerchants.
        if (tapSuggest.similar != null) {
            DalreTra.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final LinkedHashMap<String, Merchant> merchants = new LinkedHashMap<>();
                    final ArrayList<String> merchantIds = new ArrayList<>();
                    int i = 0;
                    String merchantInClause = "";
                    for (String merchant : tapSuggest.similar) {
                        merchantInClause += "?";
                        merchantIds.add(merchant);
                        // Stops after the fifth id (i reaches 4) or at the last one. Three ids
                        // give "?, ?, ?" and ten give five placeholders, matching LIMIT 5.
                        if (i > 3 || i == tapSuggest.similar.size() - 1) {
                            break;
                        }
                        merchantInClause += ", ";
                        i++;
                    }
                    Cursor cur = null;
                    try {
                        // Ids are bound as arguments; only the placeholder list is joined into the
                        // SQL.
                        cur = DatabaseManager.getDatabase().rawQuery("SELECT * FROM merchant WHERE id IN (" + merchantInClause + ") ORDER BY title LIMIT 5", merchantIds.toArray(new String[0]));
                        if (cur.moveToFirst()) {
                            do {
                                Merchant merchant = new Merchant();
                                merchant.fromCursor(cur);
                                // Keyed by id in insertion order, so the title order from the
                                // query is kept.
                                merchants.put(merchant.id, merchant);
                            } while (cur.moveToNext());
                        }
                    } catch (Exception ex) {
                        DalreTra.reportError(ex);
                    } finally {
                        if (cur != null) cur.close();
                    }
                    // Runs even after a reported failure, passing whatever rows were read,
                    // possibly none.
                    setAllMerchants(new ArrayList<>(merchants.values()));
                }
            });
        }
    }

    protected void setDirection(MoneyObject.Direction direction) {
        // Income and debt both become debt, and anything else, including null, becomes lend, so
        // the field only holds those two values.
        if (direction == MoneyObject.Direction.income || direction == MoneyObject.Direction.debt) {
            this.direction = MoneyObject.Direction.debt;
            debtButton.setSelected(true);
            lendButton.setSelected(false);
            payeeInput.setHint(R.string.editTransaction_debtPayee);
            accountSpinner.setHint(R.string.editTransaction_incomeAccount);
        } else {
            this.direction = MoneyObject.Direction.lend;
            debtButton.setSelected(false);
            lendButton.setSelected(true);
            payeeInput.setHint(R.string.editTransaction_lendPayee);
            accountSpinner.setHint(R.string.editTransaction_outcomeAccount);
        }
    }

    @Override
    public void onDataChanged() {
        // The direction comes from the loaded content before the parent refresh, and suggestions
        // are rebuilt afterwards.
        setDirection(content.getDirection());
        super.onDataChanged();
        updateSuggest(null);
    }
}
