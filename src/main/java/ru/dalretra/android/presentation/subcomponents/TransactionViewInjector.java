/*
 * Declares one inject method that takes a TransactionDetailsFragmentState as its target.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.transaction.TransactionDetailsFragmentState;

public interface TransactionViewInjector {
  void inject(TransactionDetailsFragmentState target);
}
