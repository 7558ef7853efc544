/*
 * Header row for edit mode that inflates budget_view_header and relabels its rest column with the
 * plan caption.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import android.view.View;
import android.widget.TextView;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public final class EditHeaderHolder extends BaseViewHolder2 {
    @Override // app.viewholder.BaseViewHolder2
    protected int getLayoutId() {
        return R.layout.budget_view_header;
    }

    @Override // app.viewholder.BaseViewHolder2
    protected void initViews() {
        View findViewById = this.itemView.findViewById(R.id.rest_label);
        TextView textView = null;
        // Only the app's own TextView subclass is accepted. A missing view or any other type
        // leaves the label untouched, since instanceof is false for null.
        if (findViewById instanceof ru.dalretra.android.widget.TextView) {
            textView = (ru.dalretra.android.widget.TextView) findViewById;
        }
        if (textView == null) {
            return;
        }
        textView.setText(ZenUtils.getString2(R.string.budget_details_plan));
    }
}
