/*
 * Holds only a static helper. It asks DashboardModule for a DashboardInteractor built from
 * Preferences and throws a NullPointerException if the module returns null. The class is abstract
 * and declares no get() of its own.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.android.domain.interactor.dashboard.DashboardInteractor;
import ru.dalretra.mobile.data.Preferences;

public abstract class DashboardInteractorProvider implements Provider {
  public static DashboardInteractor provideDashboardInteractor(DashboardModule module,
      Preferences preferences) {
    return Preconditions.checkNotNullFromProvides(module.createInteractor(preferences));
  }
}
