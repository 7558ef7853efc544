/*
 * Supplies a TimelineGroupController by calling createTimelineController on the stored
 * TransactionServicesSubcomponent, with no providers involved. Each get() call makes a new request
 * to the subcomponent and rejects a null result.
 */
package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController;

public final class TimelineInteractorFactory implements PresenterProvider {
    /**
     * The subcomponent is stored as given; a null one fails with NullPointerException on get().
     */
    public TimelineInteractorFactory(TransactionServicesSubcomponent component) {
        this.component = component;
    }

    @Override
    public TimelineGroupController get() {
        return provideTimelineInteractor(component);
    }

    private final TransactionServicesSubcomponent component;

    public static TimelineInteractorFactory create(TransactionServicesSubcomponent component) {
        return new TimelineInteractorFactory(component);
    }

    /**
     * The result of component.createTimelineController is checked with Preconditions.checkNotNullFromProvides.
     */
    public static TimelineGroupController provideTimelineInteractor(
        TransactionServicesSubcomponent component) {
        // A null controller throws NullPointerException.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            component.createTimelineController());
    }
}
