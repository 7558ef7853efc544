/*
 * Outcome header layout with the rest column label cleared.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import android.widget.TextView;

public final class BalanceHeaderHolder extends OutcomeHeaderHolder {
    @Override // ru.dalretra.android.viper.modules.budget.holders.OutcomeHeaderHolder
    protected void initViews() {
        // Runs first; otherwise the parent would set the rest text after it is cleared here.
        super.initViews();
        TextView rest_label = getRestLabel();
        if (rest_label != null) {
            rest_label.setText(null);
        }
    }
}
