/*
 * Dagger members injector for BaseActivity. It holds one provider, and on each injectMembers call
 * it writes a single get result into the activity's output field.
 */
package ru.dalretra.android.viper.base;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector<T extends BaseViewOutput> implements MembersInjector<BaseActivity<T>> {
  private final Provider<T> outputProvider;

  public BaseActivity_MembersInjector(Provider<T> outputProvider) {  
    assert outputProvider != null;
    this.outputProvider = outputProvider;
  }

  public static <T extends BaseViewOutput> MembersInjector<BaseActivity<T>> create(Provider<T> outputProvider) {  
    return new BaseActivity_MembersInjector<T>(outputProvider);
  }

  @Override
  public void injectMembers(BaseActivity<T> instance) {  
    // A null activity fails here with a NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.output = outputProvider.get();
  }

}
