/*
 * Creates the plugin sync settings presenter, returned as PluginSyncSettingsActions, from a
 * SyncSettingsInteractor and LocalizedStrings taken from two providers. get fetches both and calls
 * the static provide, which delegates to the subcomponent and throws NullPointerException if it
 * returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.plugin.syncsettings.SyncSettingsInteractor;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.plugin.syncsettings.PluginSyncSettingsActions;

public final class PluginSyncSettingsPresenterFactory implements PresenterProvider {
  private final PluginSyncSettingsSubcomponent module;

  /**
   * Must yield a SyncSettingsInteractor, or the cast in get throws ClassCastException.
   */
  private final PresenterProvider interactor;

  /**
   * Supplies the LocalizedStrings argument; get casts its result to that type.
   */
  private final PresenterProvider view;

  public PluginSyncSettingsPresenterFactory(PluginSyncSettingsSubcomponent module,
      PresenterProvider interactor, PresenterProvider view) {
    this.module = module;
    this.interactor = interactor;
    this.view = view;
  }

  public static PluginSyncSettingsPresenterFactory create(
      PluginSyncSettingsSubcomponent module, PresenterProvider interactor,
      PresenterProvider view) {
    return new PluginSyncSettingsPresenterFactory(module, interactor, view);
  }

  public static PluginSyncSettingsActions provide(PluginSyncSettingsSubcomponent module,
      SyncSettingsInteractor interactor, LocalizedStrings view) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.createPluginSyncSettingsPresenter(interactor, view));
  }
 
  @Override
  public PluginSyncSettingsActions get() {
    // The interactor is resolved before the strings, left to right, on every call.
    return provide(module, (SyncSettingsInteractor) interactor.get(), (LocalizedStrings) view.get());
  }
}
