/*
 * Produces a PollInteractor from a WizardPollComponent. get() takes a DalreTraAPI and a
 * CoroutineContext from its two providers. The static provide method passes them to
 * createInteractor on the component and throws a NullPointerException if it returns null.
 */
package ru.dalretra.android.presentation.subcomponents;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.domain.interactor.wizard.poll.PollInteractor;

public final class WizardPollInteractorFactory implements Provider {
  private final WizardPollComponent module;

  private final Provider apiProvider;

  private final Provider contextProvider;

  public WizardPollInteractorFactory(WizardPollComponent module,
      Provider apiProvider, Provider contextProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  public static WizardPollInteractorFactory create(WizardPollComponent module,
      Provider apiProvider, Provider contextProvider) {
    return new WizardPollInteractorFactory(module, apiProvider, contextProvider);
  }

  public static PollInteractor provideWizardPollInteractor(WizardPollComponent module,
      DalreTraAPI api, CoroutineContext context) {
    // A null from createInteractor is turned into a NullPointerException, so callers never receive
    // null.
    return Preconditions.checkNotNullFromProvides(module.createInteractor(api, context));
  }

  /**
   * Queries apiProvider before contextProvider on every call; a failing cast stops the module
   * call.
   */
  @Override
  public PollInteractor get() {
    // apiProvider must yield a DalreTraAPI and contextProvider a CoroutineContext.
    return provideWizardPollInteractor(module, (DalreTraAPI) apiProvider.get(), (CoroutineContext) contextProvider.get());
  }
}
