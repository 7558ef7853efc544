/*
 * Creates a BalanceCorrectionService that works against the given ManagedObjectContext.
 */
package ru.dalretra.mobile.domain.service.correction;

import ru.dalretra.mobile.domain.model.ManagedObjectContext;

public interface BalanceCorrectionServiceFactory {
    BalanceCorrectionService create(ManagedObjectContext context);
}
