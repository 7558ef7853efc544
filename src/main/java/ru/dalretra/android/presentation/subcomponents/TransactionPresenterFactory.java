/*
 * Supplies a TransactionTitleView. get() reads a TransactionInteractor from its provider and
 * passes it to TransactionModule.createPresenter through the static provide method, which rejects
 * null.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.transaction.TransactionInteractor;
import ru.dalretra.mobile.presentation.presenter.transaction.TransactionTitleView;

public final class TransactionPresenterFactory implements Provider {
  private final TransactionModule module;

  private final Provider interactorProvider;

  public TransactionPresenterFactory(TransactionModule module,
      Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  public static TransactionPresenterFactory create(TransactionModule module,
      Provider interactorProvider) {
    return new TransactionPresenterFactory(module, interactorProvider);
  }

  public static TransactionTitleView provideTransactionPresenter(TransactionModule module,
      TransactionInteractor interactor) {
    // checkNotNullFromProvides throws on a null result rather than returning it.
    return Preconditions.checkNotNullFromProvides(module.createPresenter(interactor));
  }

  @Override
  public TransactionTitleView get() {
    // The interactor is fetched on each call. A value of another type throws ClassCastException at
    // this cast.
    return provideTransactionPresenter(module, (TransactionInteractor) interactorProvider.get());
  }
}
