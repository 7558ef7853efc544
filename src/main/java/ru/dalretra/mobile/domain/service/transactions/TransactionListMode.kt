/*
 * Lists the modes a transaction list can take: three parameterless singletons, and Report, which
 * carries a ReportFilter and a ReportNode type.
 */
package ru.dalretra.mobile.domain.service.transactions

import ru.dalretra.mobile.domain.service.report.ReportFilter
import ru.dalretra.mobile.domain.service.report.ReportNode

sealed class TransactionListMode {
  object Empty : TransactionListMode()
  object Default : TransactionListMode()
  object Cleared : TransactionListMode()
  data class Report(val filter: ReportFilter, val type: ReportNode.Type) : TransactionListMode()
}
