/*
 * Single-method listener notified through onChanged, with no detail of what changed.
 */
package ru.dalretra.android.viper.modules.budget;

public interface BudgetChangeListener {
    void onChanged();
}
