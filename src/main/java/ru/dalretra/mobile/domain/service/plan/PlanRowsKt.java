/*
 * Public helper that turns a list into plan rows by delegating to a PlanSectionsAssembler.
 */
package ru.dalretra.mobile.domain.service.plan;

import java.util.List;

public abstract class PlanRowsKt {
    /**
     * The result is whatever placeInSections returns, since nothing here sorts, filters or copies
     * it.
     */
    public static final List toPlanRows(List list, PlanSectionsAssembler placeInSections) {
        return collectPlanRows(list, placeInSections);
    }

    private static final List collectPlanRows(List list, PlanSectionsAssembler planSectionsAssembler) {
        return planSectionsAssembler.placeInSections(list);
    }
}
