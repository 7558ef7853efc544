/*
 * Opens the account report screen for one report, passing the report to it as a JSON string.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import ru.dalretra.android.presentation.view.accountreport.AccountReportActivity
import unnamed.AccountReport

internal class AccountListViewModelOnReportsClickedClosure1x1(
    private val viewModel: AccountListViewModel,
    private val report: AccountReport
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The intent names the activity through the application context but is started with the
        // router's context. The receiving screen must decode the "report" extra with the same
        // serializer.
        viewModel.router().activityRouter.context.let { context ->
            val intent = Intent(context.applicationContext, AccountReportActivity::class.java)
            intent.putExtra("report", Json.encodeToString(AccountReport.serializer(), report))
            context.startActivity(intent)
        }
    }
}
