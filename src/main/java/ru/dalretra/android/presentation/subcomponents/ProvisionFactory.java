package ru.dalretra.android.presentation.subcomponents;

import inject.PresenterProvider;
import reports.ReportParams;

/**
 * Holds only a static helper. get() stays abstract here.
 */
public abstract class ProvisionFactory implements PresenterProvider {
    /**
     * Reads reportParams from the application component and checks the result with
     * Preconditions.checkNotNullFromProvides.
     */
    public static ReportParams provide(ApplicationComponent component) {
        return (ReportParams) dagger.internal.Preconditions.checkNotNullFromProvides(component.reportParams());
    }
}
