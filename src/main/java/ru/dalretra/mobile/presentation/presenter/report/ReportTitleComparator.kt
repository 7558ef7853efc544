/*
 * Sorts report nodes by a string key taken from each node's leaf type. Tags use the tag id and
 * payees use the payee title. Transfers use either the account id or the payee title joined to the
 * instrument id with an underscore.
 */
package ru.dalretra.mobile.presentation.presenter.report

import ru.dalretra.mobile.domain.interactor.report.ReportNodeVO
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.service.report.ReportNode

// Orders report nodes by the key of their leaf type
class ReportTitleComparator : Comparator<ReportNodeVO> {
  override fun compare(o1: ReportNodeVO, o2: ReportNodeVO): Int {
    val o1str = when (val type = o1.category.leafType) {
      is ReportNode.Type.Tag      -> type.tagId
      is ReportNode.Type.Payee    -> type.payee?.title
      is ReportNode.Type.Transfer -> type.accountId?.let {
        when (it) {
          is AccountId.IdAccountId -> it.id
          is AccountId.PayeeId     -> "${it.payee.title}_${it.instrumentId}"
        }
      }
      else                        -> null
    }
    val o2str = when (val type = o2.category.leafType) {
      is ReportNode.Type.Tag      -> type.tagId
      is ReportNode.Type.Payee    -> type.payee?.title
      is ReportNode.Type.Transfer -> type.accountId?.let {
        when (it) {
          is AccountId.IdAccountId -> it.id
          is AccountId.PayeeId     -> "${it.payee.title}_${it.instrumentId}"
        }
      }
      else                        -> null
    }
    // compareValues puts null keys, from other leaf types or missing payees and accounts, before
    // any non-null key, so a tag node sorts after a node whose leaf type yields no key.
    return compareValues(o1str, o2str)
  }
}
