/*
 * Declares a single inject method whose one argument is a TransactionDetailsFragment.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.transaction.TransactionDetailsFragment;

public interface TransactionDetailsInjector {
  void inject(TransactionDetailsFragment transactionDetailsFragment);
}
