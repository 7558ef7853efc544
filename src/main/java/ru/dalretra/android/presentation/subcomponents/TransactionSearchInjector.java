package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.search.TransactionSearchFragment;

/**
 * Injects dependencies into a TransactionSearchFragment.
 */
public interface TransactionSearchInjector {
  void inject(TransactionSearchFragment fragment);
}
