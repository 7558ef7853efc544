/*
 * Forwards a selected string to the navigation handler's onSelected through delegation to the
 * bound method reference.
 */
package ru.dalretra.mobile.presentation.view.dashboard

import unnamed.DashboardNavigationHandler

internal data class DashboardScreenNavigationDashboardNavigationClosure6(
    private val receiver: DashboardNavigationHandler,
) : (String) -> Unit by receiver::onSelected
