/*
 * Dagger members injector for BasePresenter. It keeps a router provider and an interactor
 * provider; on each injectMembers call it asks each one once and writes the results into the
 * presenter's router and interactor fields.
 */
package ru.dalretra.android.viper.base;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePresenter_MembersInjector<View extends BaseViewInput, Router, Interactor> implements MembersInjector<BasePresenter<View, Router, Interactor>> {
  private final Provider<Router> routerProvider;
  private final Provider<Interactor> interactorProvider;

  public BasePresenter_MembersInjector(Provider<Router> routerProvider, Provider<Interactor> interactorProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored as it is.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static <View extends BaseViewInput, Router, Interactor> MembersInjector<BasePresenter<View, Router, Interactor>> create(Provider<Router> routerProvider, Provider<Interactor> interactorProvider) {  
    return new BasePresenter_MembersInjector<View, Router, Interactor>(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(BasePresenter<View, Router, Interactor> instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is set before the interactor, so if the router provider throws, the interactor
    // field is left untouched.
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }

}
