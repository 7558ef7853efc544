/*
 * Supplies a QuickFilterBuilder: get() obtains a Repository and ReportPreferences from its
 * providers and the static provide method hands them to the TimelineModule's
 * createQuickFiltersManager, throwing a NullPointerException if that returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.timeline.QuickFilterBuilder;
import ru.dalretra.mobile.domain.model.Repository;

/**
 * Unlike most factories alongside it, this one takes no CoroutineContext; only the two data
 * dependencies are passed on.
 */
public final class TimelineInteractorFactory2 implements PresenterProvider<QuickFilterBuilder> {
  private final TimelineModule component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  public TimelineInteractorFactory2(TimelineModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public QuickFilterBuilder get() {
    // The model is fetched before the preferences, and each call repeats both lookups and the
    // module call.
    return provideTimelineInteractor(component, modelProvider.get(), preferencesProvider.get());
  }

  public static TimelineInteractorFactory2 create(TimelineModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider) {
    return new TimelineInteractorFactory2(component, modelProvider, preferencesProvider);
  }

  public static QuickFilterBuilder provideTimelineInteractor(TimelineModule instance,
      Repository model, ReportPreferences preferences) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createQuickFiltersManager(model, preferences));
  }
}
