/*
 * Supplies BudgetService without dependencies; create hands back the one shared factory, while
 * every get constructs a fresh BudgetService.
 */
package ru.dalretra.android.viper.domain.budget;

import dagger.internal.Factory;

public final class BudgetService_Factory implements Factory<BudgetService> {
    private static final BudgetService_Factory INSTANCE = new BudgetService_Factory();

    @Override
    public BudgetService get() {
        return new BudgetService();
    }

    public static Factory<BudgetService> create() {
        return INSTANCE;
    }
}
