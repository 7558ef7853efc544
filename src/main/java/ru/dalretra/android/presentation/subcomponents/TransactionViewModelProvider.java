package ru.dalretra.android.presentation.subcomponents;

import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase;
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionPresenter;

/**
 * Supplies a TransactionPresenter. The module method is createPresenter, not createViewModel,
 * though the static entry point is still named provideViewModel.
 */
public final class TransactionViewModelProvider implements dc.a_2 {
  private final TransactionDetailsComponent module;

  private final dc.a_2 interactorProvider;
  
  public TransactionViewModelProvider(TransactionDetailsComponent module,
          dc.a_2 interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }
  
  public static TransactionViewModelProvider create(TransactionDetailsComponent module,
      dc.a_2 interactorProvider) {
    return new TransactionViewModelProvider(module, interactorProvider);
  }
  
  public static TransactionPresenter provideViewModel(TransactionDetailsComponent module,
      TransactionDetailsUseCase interactor) {
    return gb.c_2.d(module.createPresenter(interactor));
  }
  
  @Override
  public TransactionPresenter get() {
    return provideViewModel(
        module, 
        (ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase) interactorProvider.get()
    );
  }
}
