/*
 * Declares one inject method that takes a MoneyFlowDetailFragment as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.moneyflow.MoneyFlowDetailFragment;

public interface MoneyFlowDetailFragmentInjector {

    void inject(MoneyFlowDetailFragment target);
}
