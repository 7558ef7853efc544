/*
 * Supplies a SmartBudgetDataSource. get() collects a Repository, ReportPreferences,
 * NotificationPreferences and CoroutineContext from its four providers. The static provide method
 * passes them, with the SmartBudgetSettingsModule, to createSmartBudgetSettingsInteractor. A null
 * from the module is turned into a NullPointerException rather than returned. Each get() repeats
 * the whole chain, and no result is kept.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import kotlin.coroutines.CoroutineContext;
import reportconfig.NotificationPreferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetDataSource;
import ru.dalretra.mobile.domain.model.Repository;

public final class SmartBudgetInteractorFactory2 implements PresenterProvider<SmartBudgetDataSource> {
  private final SmartBudgetSettingsModule component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  /**
   * Supplies the NotificationPreferences that reach the module as its smartBudget argument, third
   * in the list.
   */
  private final PresenterProvider<NotificationPreferences> smartBudgetProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  public SmartBudgetInteractorFactory2(SmartBudgetSettingsModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<NotificationPreferences> smartBudgetProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
    this.smartBudgetProvider = smartBudgetProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SmartBudgetDataSource get() {
    // Arguments are evaluated left to right (model, preferences, smartBudget, context); a failure
    // in any provider stops the remaining ones and the module call.
    return provideSmartBudgetInteractor(component, modelProvider.get(), preferencesProvider.get(), smartBudgetProvider.get(), contextProvider.get());
  }

  public static SmartBudgetInteractorFactory2 create(SmartBudgetSettingsModule component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<NotificationPreferences> smartBudgetProvider,
      PresenterProvider<CoroutineContext> contextProvider) {
    return new SmartBudgetInteractorFactory2(component, modelProvider, preferencesProvider, smartBudgetProvider, contextProvider);
  }

  /**
   * Static, so other code can build the data source from ready instances without going through the
   * providers.
   */
  public static SmartBudgetDataSource provideSmartBudgetInteractor(SmartBudgetSettingsModule instance,
      Repository model, ReportPreferences preferences,
      NotificationPreferences smartBudget, CoroutineContext serviceContext) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createSmartBudgetSettingsInteractor(model, preferences, smartBudget, serviceContext));
  }
}
