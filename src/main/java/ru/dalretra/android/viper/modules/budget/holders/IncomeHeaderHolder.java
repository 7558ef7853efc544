/*
 * Income header reusing the outcome header layout, with the rest column captioned by the
 * budget_view_diff string.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import android.widget.TextView;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public final class IncomeHeaderHolder extends OutcomeHeaderHolder {
    @Override // ru.dalretra.android.viper.modules.budget.holders.OutcomeHeaderHolder
    protected void initViews() {
        // The parent sets budget_view_rest first, and this then overwrites it.
        super.initViews();
        TextView rest_label = getRestLabel();
        if (rest_label != null) {
            rest_label.setText(ZenUtils.getString2(R.string.budget_view_diff));
        }
    }
}
