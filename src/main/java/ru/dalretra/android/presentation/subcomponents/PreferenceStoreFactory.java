/*
 * Provides a Suggester built by ServiceModule.provideLocationService from a Repository and a
 * PlatformFeature. Both inputs come from providers stored at construction and are queried on each
 * get(), repository first. newInstance then calls the module and turns a null result into a
 * NullPointerException.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.platform.PlatformFeature;

import app.suggest.Suggester;

public final class PreferenceStoreFactory implements PresenterProvider<Suggester> {
  private final ServiceModule component;

  private final PresenterProvider<Repository> userProvider;

  private final PresenterProvider<PlatformFeature> platformProvider;

  public PreferenceStoreFactory(ServiceModule component, PresenterProvider<Repository> userProvider,
      PresenterProvider<PlatformFeature> platformProvider) {
    this.component = component;
    this.userProvider = userProvider;
    this.platformProvider = platformProvider;
  }

  public static PreferenceStoreFactory create(ServiceModule component,
      PresenterProvider<Repository> userProvider, PresenterProvider<PlatformFeature> platformProvider) {
    return new PreferenceStoreFactory(component, userProvider, platformProvider);
  }

  public static Suggester newInstance(ServiceModule component, Repository user, PlatformFeature platform) {
    // The module method's name differs from the Suggester type it returns here; the value is
    // passed through unchanged after the null check.
    return checkNotNull(component.provideLocationService(user, platform));
  }

  @Override
  public Suggester get() {
    return newInstance(component, userProvider.get(), platformProvider.get());
  }
}
