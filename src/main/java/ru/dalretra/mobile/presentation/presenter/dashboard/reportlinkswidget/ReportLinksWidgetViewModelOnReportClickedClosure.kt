/*
 * Handles a click on one report type. It first checks the type against the view model's loaded
 * reports, then branches on the type's ordinal. In the branches with shown code, it starts an
 * Android activity from the context of the activity the view model references. The period given at
 * construction reaches only the money-flow screen.
 */
package ru.dalretra.mobile.presentation.presenter.dashboard.reportlinkswidget

import android.content.Intent
import app.dalretra.period.Period2
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.nullable
import ru.dalretra.android.presentation.view.budget.BudgetActivity
import ru.dalretra.android.presentation.view.moneyflow.MoneyFlowActivity
import ru.dalretra.mobile.domain.interactor.dashboard.reportlinkswidget.ReportType
import unnamed.ActivityHolder
import unnamed.appJson

/**
 * Обработчик клика по типу отчёта. Тип обрабатывается, только если он есть в загруженном
 * списке [ReportLinksWidgetViewModel.reports].
 */
internal class ReportLinksWidgetViewModelOnReportClickedClosure(
    private val viewModel: ReportLinksWidgetViewModel,
    private val type: ReportType,
    private val period: Period2,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val reportsList = viewModel.reports
        // An empty list, or a list lacking this type, makes the click a no-op with no navigation.
        if (reportsList.isEmpty()) return
        if (reportsList.none { it.type == type }) return
        // The referenced activity is cast to ActivityHolder to obtain a context that can start
        // activities.
        val context = (viewModel.activityRef.activity as ActivityHolder).context
        // Номера соответствуют порядку констант ReportType.
        when (type.ordinal) {
            0 -> TODO()
            // Эти отчёты открываются через Compose-навигацию.
            1, 2, 3 -> error("Handled by compose navigation")
            4, 5 -> TODO()
            6 -> {
                // Период передаётся в MoneyFlowActivity строкой JSON.
                val intent = Intent(context, MoneyFlowActivity::class.java)
                intent.putExtra(
                    "period",
                    appJson.encodeToString(Period2.serializer().nullable, period),
                )
                context.startActivity(intent)
            }
            // The budget screen is started without any period extra.
            7 -> context.startActivity(Intent(context, BudgetActivity::class.java))
            8, 9 -> TODO()
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
