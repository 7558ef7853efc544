/*
 * Supplies a TransactionSearch. Each get() call reads modelProvider and then viewModelProvider and
 * casts them to Repository and LocalizedStrings. It passes both with the stored
 * TransactionServicesSubcomponent to provideTransactionsService, which calls
 * component.createTransactionService and rejects null. Nothing is cached between calls.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch;
import ru.dalretra.mobile.presentation.LocalizedStrings;

public final class TransactionsServiceFactory implements PresenterProvider {
    /**
     * References are kept as given, without null checks.
     */
    public TransactionsServiceFactory(TransactionServicesSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider viewModelProvider) {

        this.component = component;
        this.modelProvider = modelProvider;
        this.viewModelProvider = viewModelProvider;
    }

    @Override
    public TransactionSearch get() {
        // viewModelProvider must yield a LocalizedStrings; any other type throws
        // ClassCastException before the subcomponent is called.
        return provideTransactionsService(
            component, (Repository) modelProvider.get(), (LocalizedStrings) viewModelProvider.get());
    }

    private final TransactionServicesSubcomponent component;
    private final PresenterProvider modelProvider;
    private final PresenterProvider viewModelProvider;

    public static TransactionsServiceFactory create(TransactionServicesSubcomponent component,
        PresenterProvider modelProvider, PresenterProvider viewModelProvider) {
        return new TransactionsServiceFactory(component, modelProvider, viewModelProvider);
    }

    /**
     * The result of component.createTransactionService is checked with Preconditions.checkNotNullFromProvides.
     */
    public static TransactionSearch provideTransactionsService(
        TransactionServicesSubcomponent component, Repository model, LocalizedStrings viewModel) {
        // A null service throws NullPointerException; neither argument is checked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createTransactionService(model, viewModel));
    }
}
