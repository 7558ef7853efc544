/*
 * Builds BaseView reports: an empty one, or one at an IndexPath breadcrumb with a flag to skip the
 * disclaimer.
 */
package ru.dalretra.mobile.presentation.presenter.report;

import tableview.IndexPath;
import ru.dalretra.mobile.presentation.BaseView;

public interface ReportFactory {
    BaseView createEmptyReport();
    BaseView createReport(IndexPath breadcrumb, boolean skipDisclaimer);
}
