/*
 * Applies a bold title and a medium-weight sum field on top of the regular edit row, for the
 * totals line.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public final class EditTotalRowHolder extends EditRowHolder {
    @Override // ru.dalretra.android.viper.modules.budget.holders.EditRowHolder
    protected void initViews() {
        // Styling happens only after the parent sets up the row, and each view is skipped if
        // absent.
        super.initViews();
        TextView title_label = getTitleLabel();
        if (title_label != null) {
            title_label.setTypeface("roboto_bold");
        }
        EditText sum_field = getSumField();
        if (sum_field != null) {
            sum_field.setTypeface("roboto_medium");
        }
    }
}
