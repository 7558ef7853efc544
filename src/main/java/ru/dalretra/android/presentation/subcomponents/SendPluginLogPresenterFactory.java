/*
 * Yields SendPluginLogActions by passing a PluginLogSender to
 * SendPluginLogModule.provideSendPluginLogPresenter. The sender is drawn from the stored provider
 * on each get(). The static newInstance holds the shared logic and throws NullPointerException if
 * the module returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import static dagger.internal.Preconditions.checkNotNull;

import inject.PresenterProvider;

import ru.dalretra.mobile.domain.interactor.sendpluginlog.PluginLogSender;
import ru.dalretra.mobile.presentation.presenter.sendpluginlog.SendPluginLogActions;

public final class SendPluginLogPresenterFactory implements PresenterProvider<SendPluginLogActions> {
  private final SendPluginLogModule component;

  /**
   * Can be fed by a SendPluginLogInteractorFactory, since that class implements
   * PresenterProvider<PluginLogSender>. In that case, each get() here also runs that factory's
   * get().
   */
  private final PresenterProvider<PluginLogSender> interactorProvider;

  public SendPluginLogPresenterFactory(SendPluginLogModule component,
      PresenterProvider<PluginLogSender> interactorProvider) {
    this.component = component;
    this.interactorProvider = interactorProvider;
  }

  public static SendPluginLogPresenterFactory create(SendPluginLogModule component,
      PresenterProvider<PluginLogSender> interactorProvider) {
    return new SendPluginLogPresenterFactory(component, interactorProvider);
  }

  public static SendPluginLogActions newInstance(SendPluginLogModule component,
      PluginLogSender interactor) {
    return checkNotNull(component.provideSendPluginLogPresenter(interactor));
  }

  @Override
  public SendPluginLogActions get() {
    return newInstance(component, interactorProvider.get());
  }
}
