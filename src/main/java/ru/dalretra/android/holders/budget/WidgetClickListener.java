/*
 * Click listener that holds the data of one savings-widget transfer suggestion and hands it on
 * when the view is clicked.
 */
package ru.dalretra.android.holders.budget;

import app.screens.SavingsWidgetSettingsFragment;

import android.view.View;

import java.math.BigDecimal;

import ru.dalretra.android.tableobjects.Account;

/**
 * All fields are public and final, set once in the constructor.
 */
public final class WidgetClickListener implements View.OnClickListener {
    public final Account account;
    public final Account otherAccount;
    public final BigDecimal amount;
    public final SavingsWidgetViewHolder.TransferSuggestion option;
    public final SavingsWidgetSettingsFragment.SavingsWidgetData item;
    public final SavingsWidgetViewHolder holder;

    public WidgetClickListener(
            SavingsWidgetViewHolder holder,
            BigDecimal amount,
            Account account,
            Account otherAccount,
            SavingsWidgetViewHolder.TransferSuggestion option,
            SavingsWidgetSettingsFragment.SavingsWidgetData item
    ) {
        this.holder = holder;
        this.amount = amount;
        this.account = account;
        this.otherAccount = otherAccount;
        this.option = option;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Forwards the stored holder, amount, accounts, suggestion and widget item with the
        // clicked view to the static SavingsWidgetViewHolder.onSumConfirmed.
        SavingsWidgetViewHolder.onSumConfirmed(holder, amount, account, otherAccount, option, item, view);
    }
}
