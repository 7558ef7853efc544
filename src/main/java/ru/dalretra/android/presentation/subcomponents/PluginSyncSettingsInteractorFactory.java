/*
 * Assembles a SyncSettingsInteractor from six collaborators, each resolved from its own provider:
 * Repository, PluginRepository, PluginBridge, CoroutineContext, EventBus and PluginPreferences.
 * The constructor and create just keep the subcomponent and the providers. get resolves and casts
 * all six and passes them to the static provide, which calls the subcomponent and rejects a null
 * result.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;

import app.changes.EventBus;
import inject.PresenterProvider;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.SyncSettingsInteractor;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.domain.plugin.PluginPreferences;

public final class PluginSyncSettingsInteractorFactory implements PresenterProvider {
  private final PluginSyncSettingsSubcomponent module;

  private final PresenterProvider model;

  private final PresenterProvider repository;

  /**
   * Supplies the PluginBridge argument.
   */
  private final PresenterProvider pluginSource;

  private final PresenterProvider context;

  /**
   * Supplies the EventBus argument.
   */
  private final PresenterProvider dependency;

  /**
   * Supplies the PluginPreferences argument, the last one passed.
   */
  private final PresenterProvider settings;

  public PluginSyncSettingsInteractorFactory(PluginSyncSettingsSubcomponent module,
      PresenterProvider model, PresenterProvider repository, PresenterProvider pluginSource,
      PresenterProvider context, PresenterProvider dependency, PresenterProvider settings) {
    this.module = module;
    this.model = model;
    this.repository = repository;
    this.pluginSource = pluginSource;
    this.context = context;
    this.dependency = dependency;
    this.settings = settings;
  }

  public static PluginSyncSettingsInteractorFactory create(
      PluginSyncSettingsSubcomponent module, PresenterProvider model,
      PresenterProvider repository, PresenterProvider pluginSource, PresenterProvider context,
      PresenterProvider dependency, PresenterProvider settings) {
    return new PluginSyncSettingsInteractorFactory(module, model, repository, pluginSource, context, dependency, settings);
  }

  public static SyncSettingsInteractor provide(PluginSyncSettingsSubcomponent module,
      Repository model, PluginRepository repository, PluginBridge pluginSource,
      CoroutineContext context, EventBus dependency, PluginPreferences settings) {
    // Arguments reach createPluginSyncSettingsInteractor in the same order as provide's
    // parameters. A null return raises NullPointerException here rather than reaching the caller.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPluginSyncSettingsInteractor(model, repository, pluginSource, context, dependency, settings));
  }
 
  @Override
  public SyncSettingsInteractor get() {
    // Nothing is cached: each get calls all six providers again, so whether an instance is reused
    // depends on the providers and the subcomponent.
    return provide(module, (Repository) model.get(), (PluginRepository) repository.get(), (PluginBridge) pluginSource.get(), (CoroutineContext) context.get(), (EventBus) dependency.get(), (PluginPreferences) settings.get());
  }
}
