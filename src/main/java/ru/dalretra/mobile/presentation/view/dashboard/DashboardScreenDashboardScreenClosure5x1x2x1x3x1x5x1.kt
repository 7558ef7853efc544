/*
 * Passes period-change events with two Period2 arguments to the navigation handler's
 * onPeriodChange through interface delegation.
 */
package ru.dalretra.mobile.presentation.view.dashboard

import app.dalretra.period.Period2
import unnamed.DashboardNavigationHandler

internal data class DashboardScreenDashboardScreenClosure5x1x2x1x3x1x5x1(
    private val receiver: DashboardNavigationHandler,
) : (Period2, Period2) -> Unit by receiver::onPeriodChange
