package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.android.presentation.view.linktransaction.LinkTransactionView;

/**
 * Members injector for LinkTransactionView.
 */
public interface LinkTransactionViewInjector {
  /**
   * Injects properties into the provided {@link LinkTransactionView} instance.
   */
  void inject(LinkTransactionView linkTransactionView);
}
