/*
 * Produces a TransactionInteractor. get() takes a Repository and a CoroutineContext from the two
 * stored providers and passes them with the module to the static provide method. That method calls
 * module.createInteractor and throws a NullPointerException if the result is null.
 */
package ru.dalretra.android.presentation.subcomponents;

import kotlin.coroutines.CoroutineContext;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import ru.dalretra.mobile.domain.interactor.transaction.TransactionInteractor;
import ru.dalretra.mobile.domain.model.Repository;

public final class TransactionInteractorFactory implements Provider {
  private final TransactionModule module;

  private final Provider sessionProvider;

  private final Provider contextProvider;

  public TransactionInteractorFactory(TransactionModule module,
      Provider sessionProvider, Provider contextProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.contextProvider = contextProvider;
  }

  public static TransactionInteractorFactory create(TransactionModule module,
      Provider sessionProvider, Provider contextProvider) {
    return new TransactionInteractorFactory(module, sessionProvider, contextProvider);
  }

  public static TransactionInteractor provideTransactionInteractor(TransactionModule module,
      Repository session, CoroutineContext context) {
    // A null interactor from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.createInteractor(session, context));
  }

  @Override
  public TransactionInteractor get() {
    // The session provider is queried before the context provider on every call. Either one
    // yielding the wrong type throws ClassCastException.
    return provideTransactionInteractor(module, (Repository) sessionProvider.get(), (CoroutineContext) contextProvider.get());
  }
}
