/*
 * Single coroutine-style method that loads data for the report widget.
 */
package ru.dalretra.mobile.domain.interactor.report.widget;

import kotlin.coroutines.Continuation;

public interface WidgetReportSource {
    Object loadWidgetData(Continuation continuation);
}
