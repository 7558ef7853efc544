/*
 * Holds only a static helper. It passes a ReportParams, a Repository, NotificationPreferences and
 * ReportPreferences to ApplicationComponent.createInteractor and returns the resulting
 * ReportInteractor2. A null result throws a NullPointerException. The class is abstract and
 * declares no get() itself.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import reportconfig.NotificationPreferences;
import reports.ReportInteractor2;
import reports.ReportParams;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.model.Repository;

public abstract class ReportInteractorProvider implements Provider {
  public static ReportInteractor2 provideReportInteractor(ApplicationComponent applicationModule,
      ReportParams report, Repository context, NotificationPreferences notificationPreferences,
      ReportPreferences reportPreferences) {
    return Preconditions.checkNotNullFromProvides(applicationModule.createInteractor(report, context, notificationPreferences, reportPreferences));
  }
}
