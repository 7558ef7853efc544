/*
 * Totals row for income: after the regular income row is set up, the title turns bold and the
 * plan, fact and rest labels turn medium weight.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import ru.dalretra.android.widget.TextView;

public class IncomeTotalRowHolder extends IncomeRowHolder {
    @Override // ru.dalretra.android.viper.modules.budget.holders.IncomeRowHolder
    protected void initViews() {
        // Each label is null-checked separately, so a layout lacking one still styles the others.
        // The class is left open for subclassing.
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
