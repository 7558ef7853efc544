/*
 * Supplies a FragmentActivity by calling FragmentActivityModule.provideFragmentActivity on every
 * get and throws NullPointerException on a null result. No caching is done here, so a caller that
 * needs a single instance must wrap this factory.
 */
package ru.dalretra.android.viper.di.modules;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentActivityModule_ProvideFragmentActivityFactory
    implements Factory<FragmentActivity> {
  private final FragmentActivityModule module;

  public FragmentActivityModule_ProvideFragmentActivityFactory(FragmentActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FragmentActivity get() {
    return Preconditions.checkNotNull(
        module.provideFragmentActivity(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null module passes unless assertions are enabled, and then fails in get.
   */
  public static Factory<FragmentActivity> create(FragmentActivityModule module) {
    return new FragmentActivityModule_ProvideFragmentActivityFactory(module);
  }
}
