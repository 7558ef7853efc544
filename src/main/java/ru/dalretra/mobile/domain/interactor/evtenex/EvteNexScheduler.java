/*
 * Reports whether an import is running and schedules imports for a set of conversion IDs.
 */
package ru.dalretra.mobile.domain.interactor.evtenex;

import java.util.Set;

public interface EvteNexScheduler {
    boolean isImportRunning();

    void scheduleImports(Set<String> conversionIds);
}
