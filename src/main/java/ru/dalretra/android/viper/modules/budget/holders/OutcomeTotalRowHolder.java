/*
 * Totals row for outcome: once the regular outcome row is initialised, the title is set bold and
 * the plan, fact and rest labels medium weight.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import ru.dalretra.android.widget.TextView;

public class OutcomeTotalRowHolder extends OutcomeRowHolder {
    @Override // ru.dalretra.android.viper.modules.budget.holders.OutcomeRowHolder
    protected void initViews() {
        // Typefaces are passed by name to the app's TextView; a null label is skipped without
        // affecting the others.
        super.initViews();
        TextView title_label = getTitleLabel();
        if (title_label != null) {
            title_label.setTypeface("roboto_bold");
        }
        TextView plan_label = getPlanLabel();
        if (plan_label != null) {
            plan_label.setTypeface("roboto_medium");
        }
        TextView fact_label = getFactLabel();
        if (fact_label != null) {
            fact_label.setTypeface("roboto_medium");
        }
        TextView rest_label = getRestLabel();
        if (rest_label != null) {
            rest_label.setTypeface("roboto_medium");
        }
    }
}
