/*
 * Groups a list of PlanCategoryRow values into a collection of PlanCategorySection.
 */
package ru.dalretra.mobile.domain.service.plan;

import java.util.Collection;
import java.util.List;

public interface PlanRowsBuilder {
    Collection<PlanCategorySection> buildRows(List<PlanCategoryRow> list);
}
