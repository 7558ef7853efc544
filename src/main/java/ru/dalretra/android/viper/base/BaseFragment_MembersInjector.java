/*
 * Dagger members injector for BaseFragment. It holds one provider, and on each injectMembers call
 * it writes a single get result into the fragment's output field.
 */
package ru.dalretra.android.viper.base;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector<T extends BaseViewOutput> implements MembersInjector<BaseFragment<T>> {
  private final Provider<T> outputProvider;

  public BaseFragment_MembersInjector(Provider<T> outputProvider) {  
    assert outputProvider != null;
    this.outputProvider = outputProvider;
  }

  public static <T extends BaseViewOutput> MembersInjector<BaseFragment<T>> create(Provider<T> outputProvider) {  
    return new BaseFragment_MembersInjector<T>(outputProvider);
  }

  @Override
  public void injectMembers(BaseFragment<T> instance) {  
    // A null fragment fails here with a NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.output = outputProvider.get();
  }

}
