/*
 * Builds an AccountDetailsInteractor for injection. get() pulls a Repository, a CoroutineContext
 * and an EventBus from the three stored providers and casts each one. It then hands them with the
 * module to the static provide method, which delegates to module.createInteractor and rejects a
 * null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import app.changes.EventBus;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsInteractor;
import ru.dalretra.mobile.domain.model.Repository;

public final class AccountDetailsInteractorFactory implements Provider {
  private final AccountDetailsModule module;

  private final Provider sessionProvider;

  private final Provider contextProvider;

  private final Provider reporterProvider;

  public AccountDetailsInteractorFactory(AccountDetailsModule module,
      Provider sessionProvider, Provider contextProvider,
      Provider reporterProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.contextProvider = contextProvider;
    this.reporterProvider = reporterProvider;
  }

  public static AccountDetailsInteractorFactory create(AccountDetailsModule module,
      Provider sessionProvider, Provider contextProvider,
      Provider reporterProvider) {
    return new AccountDetailsInteractorFactory(module, sessionProvider, contextProvider, reporterProvider);
  }

  public static AccountDetailsInteractor provideAccountDetailsInteractor(AccountDetailsModule module, Repository session, CoroutineContext context, EventBus reporter) {
    // checkNotNullFromProvides throws a NullPointerException when createInteractor returns null,
    // so this method never returns null.
    return Preconditions.checkNotNullFromProvides(module.createInteractor(session, context, reporter));
  }

  @Override
  public AccountDetailsInteractor get() {
    // Every call queries all three providers again, in argument order: session, context, reporter.
    // A provider yielding the wrong type fails here with ClassCastException before the module is
    // reached.
    return provideAccountDetailsInteractor(module, (Repository) sessionProvider.get(), (CoroutineContext) contextProvider.get(), (EventBus) reporterProvider.get());
  }
}
