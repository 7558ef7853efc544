/*
 * Returns the FragmentActivity held by a FragmentActivityHolder by reading getFragmentActivity on
 * each get. Nothing is cached here, so each call reflects what the holder returns at that moment.
 */
package ru.dalretra.android.viper.di.modules;

/**
 * Yields androidx.fragment.app.FragmentActivity from the activity held by host.
 */
public final class FragmentManagerFactory implements javax.inject.Provider {
  private final FragmentActivityHolder host;

  public FragmentManagerFactory(FragmentActivityHolder host) {
    this.host = host;
  }

  @Override
  public androidx.fragment.app.FragmentActivity get() {
    return proxyProvideFragmentManager(host);
  }

  public static FragmentManagerFactory create(FragmentActivityHolder host) {
    return new FragmentManagerFactory(host);
  }

  /**
   * The activity from getFragmentActivity goes through Preconditions.checkNotNullFromProvides.
   */
  public static androidx.fragment.app.FragmentActivity proxyProvideFragmentManager(FragmentActivityHolder instance) {
    // If the holder returns null, checkNotNullFromProvides throws a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.getFragmentActivity());
  }
}
