/*
 * Footer row for edit mode that inflates budget_edit_footer and exposes its copy-plan and
 * copy-fact buttons for other code to wire up.
 */
package ru.dalretra.android.viper.modules.budget.holders;

import android.view.View;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;

public final class EditFooterHolder extends BaseViewHolder2 {
    private View copyPlanButton;
    private View copyFactButton;

    @Override // app.viewholder.BaseViewHolder2
    protected int getLayoutId() {
        return R.layout.budget_edit_footer;
    }

    @Override // app.viewholder.BaseViewHolder2
    protected void initViews() {
        // Both getters return null until this has run, and stay null if the layout lacks either
        // id.
        this.copyPlanButton = this.itemView.findViewById(R.id.copy_plan_button);
        this.copyFactButton = this.itemView.findViewById(R.id.copy_fact_button);
    }

    public final View getCopyFactButton() {
        return this.copyFactButton;
    }

    public final View getCopyPlanButton() {
        return this.copyPlanButton;
    }
}
