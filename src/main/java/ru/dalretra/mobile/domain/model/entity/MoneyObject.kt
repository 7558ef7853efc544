/*
 * Base for entities that move money between two accounts: an income amount and account, an outcome
 * amount and account, plus a comment, payee, merchant and tags, each delegated through a key in
 * the companion object. The computed type classifies the record by which side is a debt account,
 * whether both amounts are positive and whether the accounts differ. toInstrumentAmounts uses that
 * type to choose which amounts and instruments to report. hasContent decides whether the record
 * carries anything worth keeping, and clearChanged resets the descriptive fields after the base
 * class step.
 */
package ru.dalretra.mobile.domain.model.entity

import delegates.PropertyDelegate
import delegates.PropertyKey
import app.budget.Instrument2 as Instrument
import app.budget.Merchant2 as Merchant
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.property.OneToManyRelationship
import ru.dalretra.mobile.domain.model.property.OneToOneRelationship
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.isPositive

abstract class MoneyObject(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {

    var income by PropertyDelegate<MoneyObject, Decimal>(incomeRef)

    var incomeAccount by OneToOneRelationship<MoneyObject, Account>(incomeAccountRef)

    var outcome by PropertyDelegate<MoneyObject, Decimal>(outcomeRef)

    var outcomeAccount by OneToOneRelationship<MoneyObject, Account>(outcomeAccountRef)

    var comment by PropertyDelegate<MoneyObject, String?>(commentRef)

    var payee by PropertyDelegate<MoneyObject, String?>(payeeRef)

    var merchant by OneToOneRelationship<MoneyObject, Merchant?>(merchantRef)

    var tag by OneToManyRelationship<MoneyObject, List<Tag>?>(tagRef)

    /**
     * Amounts paired with the instrument of the account each came from, as produced by
     * toInstrumentAmounts.
     */
    data class Data(val income: Decimal, val incomeInstrument: Instrument, val outcome: Decimal, val outcomeInstrument: Instrument)

    enum class Type {
        INCOME, OUTCOME, TRANSFER, LOAN, DEBT
    }

    /**
     * A null list and an empty list both give null here.
     */
    fun getFirstTag(): Tag? {
        return tag?.firstOrNull()
    }

    /**
     * The checks run in order, so a debt account on the income side wins: if both sides are debt
     * accounts, the result is LOAN. Because && binds tighter than ||, TRANSFER needs either both
     * amounts positive or two different accounts. Example: one account with income 0 and outcome
     * 500 gives OUTCOME; one account with income 100 and outcome 100 gives TRANSFER; different
     * accounts with income 100 give TRANSFER, not INCOME.
     */
    val type: Type get() =
        when {
            incomeAccount.type == Account.Type.DEBT -> Type.LOAN
            outcomeAccount.type == Account.Type.DEBT -> Type.DEBT
            income.signum() > 0 && outcome.signum() > 0 ||
                incomeAccount != outcomeAccount -> Type.TRANSFER
            income.signum() > 0 -> Type.INCOME
            else -> Type.OUTCOME
        }

    /**
     * True when either side is a non-debt account that matches the user; a debt account never
     * counts, even if its id would match.
     */
    fun involvesUser(user: String) =
        incomeAccount.let { it.type != Account.Type.DEBT && it.matchesUserId(user) } ||
            outcomeAccount.let { it.type != Account.Type.DEBT && it.matchesUserId(user) }

    /**
     * LOAN copies the outcome side into both halves and DEBT copies the income side, so the debt
     * account's amount and instrument never appear. Example: a LOAN with outcome 1000 from a card
     * account gives Data(1000, card instrument, 1000, card instrument).
     */
    open fun toInstrumentAmounts(): MoneyObject.Data {
        return when (type) {
            Type.LOAN -> Data(
                income = outcome,
                incomeInstrument = outcomeAccount.instrument,
                outcome = outcome,
                outcomeInstrument = outcomeAccount.instrument
            )
            Type.DEBT -> Data(
                income = income,
                incomeInstrument = incomeAccount.instrument,
                outcome = income,
                outcomeInstrument = incomeAccount.instrument
            )
            else -> Data(
                income = income,
                incomeInstrument = incomeAccount.instrument,
                outcome = outcome,
                outcomeInstrument = outcomeAccount.instrument
            )
        }
    }

    /**
     * @return Операция содержит в себе нетривиальную информацию.
     */
    fun hasContent(): Boolean {
        // If neither side is positive, the record is empty whatever the accounts are.
        if (!income.isPositive() && !outcome.isPositive()) {
            return false
        }
        if (incomeAccount != outcomeAccount) {
            // A debt move with no merchant counts only if its payee is non-blank after trimming
            // spaces and control characters; a null payee gives false because null == false is
            // false.
            if ((incomeAccount.type == Account.Type.DEBT || outcomeAccount.type == Account.Type.DEBT) && merchant == null) {
                return payee?.trim { it <= ' ' }?.isEmpty() == false
            }
        } else if (income.isPositive() && outcome.isPositive()) {
            // One account with both sides positive counts as no content.
            return false
        }
        return true
    }

    /**
     * Only comment, payee, merchant and tags are cleared; the amounts and accounts stay.
     */
    override fun clearChanged() {
        super.clearChanged()
        comment = null
        payee = null
        merchant = null
        tag = null
    }

    companion object {
        private val incomeRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).income

        }

        fun incomeProperty() = incomeRef

        private val incomeAccountRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).incomeAccount

        }

        fun incomeAccountProperty() = incomeAccountRef

        private val outcomeRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).outcome

        }

        fun outcomeProperty() = outcomeRef

        private val outcomeAccountRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).outcomeAccount

        }

        fun outcomeAccountProperty() = outcomeAccountRef

        private val commentRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).comment

        }

        fun commentProperty() = commentRef

        private val payeeRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).payee

        }

        fun payeeProperty() = payeeRef

        private val merchantRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).merchant

        }

        fun merchantProperty() = merchantRef

        private val tagRef: PropertyKey = object : PropertyKey {

            override fun read(managedObject: ManagedObject): Any? = (managedObject as MoneyObject).tag

        }

        fun tagProperty() = tagRef

    }

}
