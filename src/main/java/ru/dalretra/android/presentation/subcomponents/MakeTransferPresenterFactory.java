/*
 * Supplies MakeTransferActions. get() takes a MakeTransferInteractor2 from the stored provider and
 * passes it with the module to the static provide method. That method returns
 * module.createPresenter's result and rejects a null one.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2;
import ru.dalretra.mobile.presentation.presenter.maketransfer.MakeTransferActions;

public final class MakeTransferPresenterFactory implements Provider {
  private final MakeTransferModule module;

  private final Provider interactorProvider;

  public MakeTransferPresenterFactory(MakeTransferModule module,
      Provider interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  public static MakeTransferPresenterFactory create(MakeTransferModule module,
      Provider interactorProvider) {
    return new MakeTransferPresenterFactory(module, interactorProvider);
  }

  public static MakeTransferActions provideMakeTransferPresenter(MakeTransferModule module,
      MakeTransferInteractor2 interactor) {
    // checkNotNullFromProvides turns a null presenter into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.createPresenter(interactor));
  }

  @Override
  public MakeTransferActions get() {
    // The interactor provider is queried on every call. A provider yielding another type throws
    // ClassCastException before createPresenter runs.
    return provideMakeTransferPresenter(module, (MakeTransferInteractor2) interactorProvider.get());
  }
}
