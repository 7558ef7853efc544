/*
 * Turns a FamilyAccessInteractor into a FamilyAccessPresenter through
 * FamilyUsersModule.createFamilyUsersPresenter. get fetches the interactor from its provider and
 * hands it to provideInstance.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyAccessInteractor;
import ru.dalretra.mobile.presentation.presenter.familyaccess.FamilyAccessPresenter;

public final class FamilyAccessPresenter_Factory implements PresenterProvider<FamilyAccessPresenter> {
  public FamilyAccessPresenter_Factory(FamilyUsersModule module,
      PresenterProvider<FamilyAccessInteractor> interactorProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
  }

  private final FamilyUsersModule module;

  /**
   * FamilyAccessInteractor_Factory produces this type, so it can be plugged in here to chain
   * interactor creation and presenter creation.
   */
  private final PresenterProvider<FamilyAccessInteractor> interactorProvider;

  @Override
  public FamilyAccessPresenter get() {
    return provideInstance(module, interactorProvider.get());
  }

  public static FamilyAccessPresenter_Factory create(FamilyUsersModule module,
      PresenterProvider<FamilyAccessInteractor> interactorProvider) {
    return new FamilyAccessPresenter_Factory(module, interactorProvider);
  }

  public static FamilyAccessPresenter provideInstance(FamilyUsersModule module,
      FamilyAccessInteractor interactor) {
    // A null from the module is turned into a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createFamilyUsersPresenter(interactor));
  }
}
