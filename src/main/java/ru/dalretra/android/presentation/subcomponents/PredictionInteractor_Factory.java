/*
 * Produces a PredictionDataSource through PredictionModule.createPredictionInteractor, which
 * receives a Repository, a CoroutineContext, an EventBus, Preferences and NotificationPreferences.
 * get takes one value from each of the five providers and passes them, with the module, to
 * provideInstance. provideInstance calls the module and null-checks what it returns. It can be
 * called directly when the dependencies are already built.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import inject.PresenterProvider;
import app.changes.EventBus;
import reportconfig.NotificationPreferences;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource;
import ru.dalretra.mobile.domain.model.Repository;

public final class PredictionInteractor_Factory implements PresenterProvider<PredictionDataSource> {
  public PredictionInteractor_Factory(PredictionModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<EventBus> dataProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<NotificationPreferences> accessProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
    this.contextProvider = contextProvider;
    this.dataProvider = dataProvider;
    this.preferencesProvider = preferencesProvider;
    this.accessProvider = accessProvider;
  }

  private final PredictionModule module;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  /**
   * Provider of the EventBus, the third module argument.
   */
  private final PresenterProvider<EventBus> dataProvider;

  private final PresenterProvider<Preferences> preferencesProvider;

  /**
   * Provider of NotificationPreferences, passed last to the module.
   */
  private final PresenterProvider<NotificationPreferences> accessProvider;

  @Override
  public PredictionDataSource get() {
    // The five providers are queried left to right. A failure in any of them skips the rest and
    // the module call.
    return provideInstance(module, modelProvider.get(), contextProvider.get(), dataProvider.get(), preferencesProvider.get(), accessProvider.get());
  }

  public static PredictionInteractor_Factory create(PredictionModule module,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<EventBus> dataProvider,
      PresenterProvider<Preferences> preferencesProvider,
      PresenterProvider<NotificationPreferences> accessProvider) {
    return new PredictionInteractor_Factory(module, modelProvider, contextProvider, dataProvider, preferencesProvider, accessProvider);
  }

  /**
   * Static path that needs no factory instance; its parameter order is the order the module method
   * takes.
   */
  public static PredictionDataSource provideInstance(PredictionModule module, Repository model,
      CoroutineContext context, EventBus data, Preferences preferences,
      NotificationPreferences access) {
    // A null data source from the module triggers a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPredictionInteractor(model, context, data, preferences, access));
  }
}
