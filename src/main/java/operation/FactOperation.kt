/*
 * FactOperation represents one recorded transaction as a plan row item. The factory builds it from
 * a Transaction, toRowValue gives its row key, and split applies account, payee and tag changes to
 * produce an updated copy. split handles accounts first, then payee, then tags, and each step
 * builds on the previous result. Any step can end early with DELETE. Otherwise the first non-null
 * change type found is returned.
 */
package operation

import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.plan.PlanCategoryRowValue
import ru.dalretra.mobile.domain.service.plan.items.PlanCategoryRowItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.KeyPairSource
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.Payee
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TagItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineAccount
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.applyAccountChanges
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.applyPayeeChanges
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.applyTagChanges
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toTimestamp
import ru.dalretra.mobile.presentation.widget.tableview.sectionscontroller.ChangeType
import amount.Amount
import app.budget.Instrument2
import kotlin.reflect.KClass

/**
 * Model of a transaction
 * @param id ID of transaction
 * @param date Operation date
 * @param created Operation creation time
 * @param type Operation type
 * @param tags List of tags
 * @param payee Payee
 * @param incomeAccount Income account
 * @param outcomeAccount Outcome account
 * @param income Income
 * @param outcome Outcome
 * @param comment Comment
 * @param qrCode QR code
 */
data class FactOperation(
  val id: String,
  val date: PlatformDate,
  val created: Long,
  val type: MoneyObject.Type,
  val tags: List<TagItem>?,
  val payee: Payee?,
  val incomeAccount: TimelineAccount,
  val outcomeAccount: TimelineAccount,
  val income: Amount<Instrument2.Data>,
  val outcome: Amount<Instrument2.Data>,
  val comment: String?,
  val qrCode: String?
) : PlanCategoryRowItem, KeyPairSource {

  /**
   * The row key combines the OPERATION row type with the date, the creation timestamp and the id.
   */
  override fun toRowValue() = PlanCategoryRowValue(PlanCategoryRowValue.RowType.OPERATION, date, created, id)

  /**
   * Returns the change type and the updated operation. A null type means nothing applied, and the
   * result is this same instance. Each map value is cast unchecked to the string map that its
   * key's apply function expects.
   */
  override fun split(changes: Map<KClass<out Any>, Any?>): Pair<ChangeType?, FactOperation> {
    var changeType: ChangeType? = null
    var result = this
    if (changes.containsKey(TimelineAccount::class)) {
      // Both sides are checked against the same TimelineAccount change map, so a single change can
      // touch either account or both.
      val (incomeChangeType, income) = applyAccountChanges(
        incomeAccount, changes[TimelineAccount::class] as Map<String, String>
      )
      // When an account is deleted, the operation is dropped and returned unchanged, without
      // applying any other changes.
      if (incomeChangeType === ChangeType.DELETE) {
        return Pair(ChangeType.DELETE, this)
      }
      val (outcomeChangeType, outcome) = applyAccountChanges(
        outcomeAccount, changes[TimelineAccount::class] as Map<String, String>
      )
      if (outcomeChangeType === ChangeType.DELETE) {
        return Pair(ChangeType.DELETE, this)
      }
      // The operation is also dropped when both updated accounts report isForeignOwner.
      if (income.isForeignOwner && outcome.isForeignOwner) {
        return Pair(ChangeType.DELETE, this)
      }
      // Each amount takes its account's new instrument, so the amount's currency keeps following
      // its account.
      if (incomeChangeType != null || outcomeChangeType != null) {
        result = result.copy(
          incomeAccount = income,
          outcomeAccount = outcome,
          income = this.income.copy(instrument = income.instrument),
          outcome = this.outcome.copy(instrument = outcome.instrument)
        )
      }
      // The income side's type wins. For example, if the income side returns null and the outcome
      // side returns a type, the outcome side's type is used.
      changeType = incomeChangeType ?: outcomeChangeType
    }
    if (changes.containsKey(Payee::class)) {
      val (payeeChangeType, payee) = applyPayeeChanges(this.payee, changes[Payee::class] as Map<String, String?>)
      // Unlike the account branch, this returns result, which may already hold the account
      // updates.
      if ((type === MoneyObject.Type.DEBT || type === MoneyObject.Type.LOAN) && payee == null) {
        // For debts and loans payee shouldn't be empty
        return Pair(ChangeType.DELETE, result)
      }
      if (payeeChangeType != null) {
        result = result.copy(payee = payee)
      }
      // An account change type found earlier takes precedence over the payee's.
      changeType = changeType ?: payeeChangeType
    }
    if (changes.containsKey(TagItem::class)) {
      val (tagChangeType, tags) = applyTagChanges(this.tags, changes[TagItem::class] as Map<String?, String?>)
      if (tagChangeType != null) {
        // An empty tag list is stored as null, so having no tags and having an empty list end up
        // the same.
        result = result.copy(tags = tags.takeIf { it?.isNotEmpty() == true })
      }
      changeType = changeType ?: tagChangeType
    }
    return Pair(changeType, result)
  }

  companion object Factory {
    fun fromTransaction(transaction: Transaction, userId: String): FactOperation {
      // Each side's amount is in its account's currency.
      return FactOperation(
        id = transaction.id,
        date = transaction.date,
        created = transaction.created.toTimestamp(),
        type = transaction.type,
        tags = transaction.tag?.map { TagItem(it) },
        payee = Payee.create(transaction.merchant, transaction.payee),
        incomeAccount = TimelineAccount(transaction.incomeAccount, userId),
        outcomeAccount = TimelineAccount(transaction.outcomeAccount, userId),
        income = Amount(transaction.income, transaction.incomeAccount.instrument.toData()),
        outcome = Amount(transaction.outcome.negate(), transaction.outcomeAccount.instrument.toData()),
        comment = transaction.comment,
        qrCode = transaction.qrCode
      )
    }
  }
}
