/*
 * Returns a TransactionPresenter that TransactionDetailsComponent.createPresenter builds from a
 * TransactionDetailsUseCase resolved out of interactorProvider. The constructor and create only
 * store references. Every get() resolves the use case and calls createPresenter again, so this
 * class keeps no instance between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase;
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionPresenter;

public final class TransactionViewModelProvider implements javax.inject.Provider {
  private final TransactionDetailsComponent module;

  private final javax.inject.Provider interactorProvider;
  
  public TransactionViewModelProvider(TransactionDetailsComponent module,
          javax.inject.Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static TransactionViewModelProvider create(TransactionDetailsComponent module,
      javax.inject.Provider interactorProvider) {
    return new TransactionViewModelProvider(module, interactorProvider);
  }
  
  public static TransactionPresenter provideViewModel(TransactionDetailsComponent module,
      TransactionDetailsUseCase interactor) {
    // A null from createPresenter is rejected with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPresenter(interactor));
  }
  
  @Override
  public TransactionPresenter get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase) interactorProvider.get()
    );
  }
}
