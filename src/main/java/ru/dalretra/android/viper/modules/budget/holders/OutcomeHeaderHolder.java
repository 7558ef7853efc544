/*
 * Base header for budget detail tables: inflates budget_details_view_header and captions the rest
 * column. Subclasses call this first and then replace that caption.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import android.widget.TextView;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class OutcomeHeaderHolder extends TableRowHolder {
    @Override
    protected int getLayoutId() {
        return R.layout.budget_details_view_header;
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView rest_label = getRestLabel();
        if (rest_label != null) {
            rest_label.setText(ZenUtils.getString2(R.string.budget_view_rest));
        }
    }
}
