/*
 * Supplies a SpreadTagService. Each get() call reads a Repository from modelProvider and passes it
 * with the stored TransactionServicesSubcomponent to provideModelService. That method returns the
 * subcomponent's service after a null check.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.model.Repository;
import tags.SpreadTagService;

public final class ModelServiceFactory implements PresenterProvider {
    public ModelServiceFactory(TransactionServicesSubcomponent component,
        PresenterProvider modelProvider) {

        this.component = component;
        this.modelProvider = modelProvider;
    }

    @Override
    public SpreadTagService get() {
        // If modelProvider yields anything other than a Repository, the cast throws
        // ClassCastException and the component is not called.
        return provideModelService(
            component, (Repository) modelProvider.get());
    }

    private final TransactionServicesSubcomponent component;
    private final PresenterProvider modelProvider;

    public static ModelServiceFactory create(TransactionServicesSubcomponent component,
        PresenterProvider modelProvider) {
        return new ModelServiceFactory(component, modelProvider);
    }

    /**
     * Delegates to component.createTransactionSummaryService. The result is checked with
     * Preconditions.checkNotNullFromProvides.
     */
    public static SpreadTagService provideModelService(
        TransactionServicesSubcomponent component, Repository model) {
        // A null service makes this throw NullPointerException; the model argument is not checked.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createTransactionSummaryService(model));
    }
}
