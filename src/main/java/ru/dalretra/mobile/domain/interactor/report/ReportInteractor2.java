/*
 * Report access in two styles: loadReports fetches several periods through a Continuation,
 * getReport returns one period's ReportNodeVO directly, and there is also node lookup by group and
 * a filter setter.
 */
package ru.dalretra.mobile.domain.interactor.report;

import java.util.List;

import kotlin.coroutines.Continuation;
import ru.dalretra.mobile.domain.period.Period;
import ru.dalretra.mobile.domain.service.report.ReportFilter;
import ru.dalretra.mobile.domain.service.report.ReportNode;

/**
 * Интерактор с данными отчета
 */
public interface ReportInteractor2 {
    Object loadReports(List<Period> periods, boolean viaPush, Continuation continuation);

    ReportNodeVO getReport(Period period);

    Object getReportNodes(ReportNode.Type reportsGroup, Continuation continuation);

    void setFilter(ReportFilter reportFilter);
}
