/*
 * Supplies a TransactionDetailsUseCase assembled from seven dependencies: a Repository,
 * ReportPreferences, ReceiptService, CoroutineContext, EventBus, SpreadTagService and
 * MakeTransferInteractor2. On each get(), every provider is asked in that order. The results go,
 * with the TransactionDetailsComponent, to the static provide method, which calls the component's
 * createInteractor and throws a NullPointerException if it returns null. No result is cached, so
 * two get() calls mean two module calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import receipt.ReceiptService;
import inject.PresenterProvider;
import tags.SpreadTagService;
import kotlin.coroutines.CoroutineContext;
import app.changes.EventBus;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2;
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetailsUseCase;
import ru.dalretra.mobile.domain.model.Repository;

public final class TransactionInteractorFactory2 implements PresenterProvider<TransactionDetailsUseCase> {
  private final TransactionDetailsComponent component;

  private final PresenterProvider<Repository> modelProvider;

  private final PresenterProvider<ReportPreferences> preferencesProvider;

  private final PresenterProvider<ReceiptService> receiptServiceProvider;

  private final PresenterProvider<CoroutineContext> contextProvider;

  private final PresenterProvider<EventBus> eventBusProvider;

  private final PresenterProvider<SpreadTagService> spreadTagServiceProvider;

  /**
   * The MakeTransferInteractor2 comes from its own provider, so building the use case also
   * triggers whatever that provider does in its get().
   */
  private final PresenterProvider<MakeTransferInteractor2> makeTransferProvider;

  public TransactionInteractorFactory2(TransactionDetailsComponent component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<ReceiptService> receiptServiceProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<EventBus> eventBusProvider,
      PresenterProvider<SpreadTagService> spreadTagServiceProvider,
      PresenterProvider<MakeTransferInteractor2> makeTransferProvider) {
    this.component = component;
    this.modelProvider = modelProvider;
    this.preferencesProvider = preferencesProvider;
    this.receiptServiceProvider = receiptServiceProvider;
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.spreadTagServiceProvider = spreadTagServiceProvider;
    this.makeTransferProvider = makeTransferProvider;
  }

  @Override
  public TransactionDetailsUseCase get() {
    // Java evaluates these eight arguments left to right: the component, then modelProvider.get()
    // through makeTransferProvider.get(). If, for example, receiptServiceProvider throws, the
    // context, event bus, tag and transfer providers are not called and createInteractor is not
    // reached.
    return provideTransactionInteractor(component, modelProvider.get(), preferencesProvider.get(), receiptServiceProvider.get(), contextProvider.get(), eventBusProvider.get(), spreadTagServiceProvider.get(), makeTransferProvider.get());
  }

  public static TransactionInteractorFactory2 create(TransactionDetailsComponent component,
      PresenterProvider<Repository> modelProvider,
      PresenterProvider<ReportPreferences> preferencesProvider,
      PresenterProvider<ReceiptService> receiptServiceProvider,
      PresenterProvider<CoroutineContext> contextProvider,
      PresenterProvider<EventBus> eventBusProvider,
      PresenterProvider<SpreadTagService> spreadTagServiceProvider,
      PresenterProvider<MakeTransferInteractor2> makeTransferProvider) {
    // Takes the providers in the same order as the constructor and get(); adding a dependency
    // means updating the constructor, this method, get() and provideTransactionInteractor
    // together.
    return new TransactionInteractorFactory2(component, modelProvider, preferencesProvider, receiptServiceProvider, contextProvider, eventBusProvider, spreadTagServiceProvider, makeTransferProvider);
  }

  /**
   * Parameter order mirrors createInteractor; several arguments are services, so a
   * swapped pair may still compile if the types happen to line up.
   */
  public static TransactionDetailsUseCase provideTransactionInteractor(
      TransactionDetailsComponent instance, Repository model, ReportPreferences preferences,
      ReceiptService receiptService, CoroutineContext context, EventBus eventBus,
      SpreadTagService spreadTagService, MakeTransferInteractor2 makeTransferInteractor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createInteractor(model, preferences, receiptService, context, eventBus, spreadTagService, makeTransferInteractor));
  }
}
