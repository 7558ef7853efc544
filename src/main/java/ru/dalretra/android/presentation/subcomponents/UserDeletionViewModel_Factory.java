/*
 * Creates UserDeletionViewModel instances from a UserDeletionInteractorInterface and
 * LocalizedStrings via UserDeletionModule.createUserDeletionViewModel. get resolves both providers
 * and calls provideInstance, which performs the module call and the null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.userdeletion.UserDeletionInteractorInterface;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionViewModel;

public final class UserDeletionViewModel_Factory implements PresenterProvider<UserDeletionViewModel> {
  public UserDeletionViewModel_Factory(UserDeletionModule module,
      PresenterProvider<UserDeletionInteractorInterface> interactorProvider,
      PresenterProvider<LocalizedStrings> viewProvider) {
    this.module = module;
    this.interactorProvider = interactorProvider;
    this.viewProvider = viewProvider;
  }

  private final UserDeletionModule module;

  private final PresenterProvider<UserDeletionInteractorInterface> interactorProvider;

  /**
   * Supplies the LocalizedStrings value, the second module argument.
   */
  private final PresenterProvider<LocalizedStrings> viewProvider;

  @Override
  public UserDeletionViewModel get() {
    // The interactor is fetched before the strings. If its provider throws, the strings provider
    // is never asked.
    return provideInstance(module, interactorProvider.get(), viewProvider.get());
  }

  public static UserDeletionViewModel_Factory create(UserDeletionModule module,
      PresenterProvider<UserDeletionInteractorInterface> interactorProvider,
      PresenterProvider<LocalizedStrings> viewProvider) {
    return new UserDeletionViewModel_Factory(module, interactorProvider, viewProvider);
  }

  public static UserDeletionViewModel provideInstance(UserDeletionModule module,
      UserDeletionInteractorInterface interactor, LocalizedStrings view) {
    // A NullPointerException is raised here when the module returns null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createUserDeletionViewModel(interactor, view));
  }
}
