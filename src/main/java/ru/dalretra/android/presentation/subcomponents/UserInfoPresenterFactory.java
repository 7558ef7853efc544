/*
 * Creates a UserInfoPresenter2 from one UserInfoInteractorInput fetched through a provider, with
 * the user info module doing the construction. get resolves the interactor on each call and hands
 * it to the static provide, which rejects a null presenter with NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.userinfo.UserInfoInteractorInput;
import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoPresenter2;

public final class UserInfoPresenterFactory implements PresenterProvider {
  private final UserInfoModule module;

  /**
   * get casts its result to UserInfoInteractorInput, the type UserInfoInteractorFactory returns.
   */
  private final PresenterProvider interactor;

  public UserInfoPresenterFactory(UserInfoModule module, PresenterProvider interactor) {
    this.module = module;
    this.interactor = interactor;
  }

  public static UserInfoPresenterFactory create(UserInfoModule module,
      PresenterProvider interactor) {
    return new UserInfoPresenterFactory(module, interactor);
  }

  public static UserInfoPresenter2 provide(UserInfoModule module,
      UserInfoInteractorInput interactor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createUserInfoPresenter(interactor));
  }
 
  @Override
  public UserInfoPresenter2 get() {
    return provide(module, (UserInfoInteractorInput) interactor.get());
  }
}
