/*
 * Models a stored money operation with a state and a date, and turns its amounts into filtered
 * totals in a chosen instrument. calculateIncomeOutcome converts both sides of the operation's
 * data and nets transfers where both sides are positive. It then zeroes any side whose account or
 * type the filter excludes. calculateSavings counts only the sides that touch savings accounts.
 * The two nested filters share one state rule, and ImmutableFilter turns into Filter through a
 * copy constructor, so the copy owns its own state set.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.Decimal

/**
 * Base object for money operations such as transactions.
 */
class MoneyOperation(
  context: ManagedObjectContext,
  objectId: ManagedObjectId
) : MoneyObject(context, objectId) {
  /**
   * Enum describing state of operation
   */
  enum class State {
    INSERTED,
    DELETED,
    PLANNED,
    PROCESSED,
  }

  /**
   * State of operation
   */
  var state: State by Property()

  /**
   * Calculates income and outcome of operation according to filter in given instrument.
   * Parts excluded by the filter are returned as zero.
   * @param filter Filter to match instance with
   * @param instrument: Instrument to convert to
   * @return pair of income and outcome in given instrument
   */
  fun calculateIncomeOutcome(instrument: Instrument, filter: MoneyObject.Filter?): Pair<Decimal, Decimal> {
    // The local value hides the property, so every step below reads the same value.
    val opData = opData
    // True only when the filter names accounts and the income account is not among them; a null
    // filter or an empty account set never excludes it.
    val incomeAccountExcluded = filter?.accounts?.isNotEmpty() == true &&
      !filter.accounts.contains(incomeAccount.id)
    val outcomeAccountInclude = filter == null || filter.accounts.isEmpty() ||
      filter.accounts.contains(outcomeAccount.id)

    // An excluded income side is still computed because it feeds the transfer netting below, and
    // the return zeroes it anyway; strictAccounts, loan accounts and cards with a non-zero credit
    // limit give zero instead.
    var income = when {
      incomeAccountExcluded -> when {
        (filter?.strictAccounts == true) -> Decimal.ZERO
        (incomeAccount.type != Account.Type.LOAN) ->
          when {
            // Non-card accounts convert here, so the next branch only sees cards and converts
            // those whose credit limit is zero.
            incomeAccount.type != Account.Type.CARD -> instrument.convert(opData.income, opData.incomeInstrument, date)
            (incomeAccount.type != Account.Type.CARD || incomeAccount.creditLimit == Decimal.ZERO) -> instrument.convert(opData.income, opData.incomeInstrument, date)
            else -> Decimal.ZERO
          }
          else -> Decimal.ZERO
      }
      else -> instrument.convert(opData.income, opData.incomeInstrument, date)
    }
    var outcome = when {
      // Without strictAccounts, outcome from an unlisted account is still converted so it can net
      // against income; the return below zeroes it.
      !outcomeAccountInclude && filter?.strictAccounts == true -> Decimal.ZERO
      else -> instrument.convert(opData.outcome, opData.outcomeInstrument, date)
    }

    // transfer calculation
    if (income.signum() > 0 && outcome.signum() > 0) {
      // Unequal sides are netted when transfers are strict or both sides share an instrument:
      // income 100 and outcome 30 leave income 70 and outcome 0. Equal sides, or different
      // instruments without strictTransfer, both become zero.
      if ((income != outcome) && (
          (filter?.strictTransfer == true) || (opData.incomeInstrument == opData.outcomeInstrument)
          )) {
        if (income > outcome) {
          income -= outcome
          outcome = Decimal.ZERO
        } else {
          outcome -= income
          income = Decimal.ZERO
        }
      } else {
        income = Decimal.ZERO
        outcome = Decimal.ZERO
      }
    }
    // A side is reported only if its account passes the account filter and the filter type is
    // null, TRANSFER or that side's own type; && binds tighter than ||, so the type checks form
    // one group.
    return Pair(
      if (incomeAccountExcluded || filter?.type != null && filter.type != Type.INCOME && filter.type != Type.TRANSFER) Decimal.ZERO else income,
      if (!outcomeAccountInclude || filter?.type != null && filter.type != Type.OUTCOME && filter.type != Type.TRANSFER) Decimal.ZERO else outcome
    )
  }

  /**
   * Calculates savings changes with given sign according to filter in given instrument.
   * @param filter Filter to match instance with
   * @param instrument: Instrument to convert to
   * @return savings change in given instrument
   */
  fun calculateSavings(instrument: Instrument, filter: MoneyObject.Filter?): Decimal {
    // With an accounts filter, positive income that stays inside one unlisted savings account
    // counts nothing.
    if (filter?.accounts?.isEmpty() == false) {
      if ((incomeAccount == outcomeAccount) && incomeAccount.isSavings && (income.signum() > 0) && !filter.accounts.contains(incomeAccount.id)) {
        return Decimal.ZERO
      }
    }
    // Each side is converted from its own account's instrument, and a non-savings side adds
    // nothing: income 500 into savings and outcome 200 from a non-savings account give 500.
    val incomeSum = when {
      incomeAccount.isSavings -> instrument.convert(income, incomeAccount.instrument, date)
      else -> Decimal.ZERO
    }
    val outcomeSum = when {
      outcomeAccount.isSavings -> instrument.convert(outcome, outcomeAccount.instrument, date)
      else -> Decimal.ZERO
    }
    return incomeSum - outcomeSum
  }

  /**
   * Date of operation.
   */
  var date: Date2 by Property()

  /**
   * Only the date key is handled here; any other key falls back to the parent comparator.
   */
  override fun compareWith(sortDescriptor: SortDescriptor): Comparator<ManagedObject> {
    return makeComparator(sortDescriptor) {
      when (sortDescriptor.key) {
        "date" -> selector { (it as MoneyOperation).date }
        else -> comparator { super.compareWith(sortDescriptor) }
      }
    }
  }

  open class Filter : MoneyObject.Filter {

    /**
     * States to match operations against
     */
    var state: MutableSet<State> = mutableSetOf()

    constructor()

    /**
     * The state set is copied, so the new filter never shares it with the source.
     */
    constructor(filter: Filter) : super(filter) {
      state = filter.state.toMutableSet()
    }

    constructor(filter: ImmutableFilter) : super(filter) {
      state = filter.state.toMutableSet()
    }

    override fun test(managedObject: MoneyObject): Boolean {
      if (!super.test(managedObject)) return false
      return when (managedObject) {
        !is MoneyOperation -> true
        else -> {
          // An empty state set is not a full wildcard: transactions must still be INSERTED, while
          // other operations pass in any state.
          if (state.isEmpty() && managedObject is Transaction) {
            if (managedObject.state != State.INSERTED) {
              return false
            }
          }
          state.isEmpty() || state.contains(managedObject.state)
        }
      }
    }
  }

  open class ImmutableFilter(
    id: Set<String> = emptySet(),
    idExcluded: Set<String> = emptySet(),
    changed: Range<Date2> = Range(),
    user: String? = null,
    type: Type? = null,
    date: Range<Date2> = Range(),
    accounts: Set<String> = emptySet(),
    instruments: Set<String> = emptySet(),
    tag: Set<String> = emptySet(),
    firstTag: Set<String> = emptySet(),
    strictTransfer: Boolean = false,
    strictAccounts: Boolean = false,
    incomeAccount: Set<String> = emptySet(),
    outcomeAccount: Set<String> = emptySet(),
    income: Range<Decimal> = Range(),
    outcome: Range<Decimal> = Range(),
    payee: Set<String> = emptySet(),
    merchant: Set<String> = emptySet(),
    payeeExcluded: Set<String> = emptySet(),
    tagExcluded: Set<String> = emptySet(),
    strictPayee: Boolean = true,
    comment: Set<String> = emptySet(),
    hasIncomeFee: Boolean? = null,
    hasOutcomeFee: Boolean? = null,
    val state: Set<State> = emptySet()
  ) : MoneyObject.ImmutableFilter(
    id, idExcluded, changed, user, type, date, accounts, instruments, tag, firstTag,
    strictTransfer, strictAccounts, incomeAccount, outcomeAccount, income, outcome,
    payee, merchant, payeeExcluded, tagExcluded, strictPayee, comment, hasIncomeFee,
    hasOutcomeFee
  ) {
    /**
     * Filter(this) copies state into a fresh mutable set.
     */
    override fun toMutableFilter(): Filter {
      return Filter(this)
    }

    /**
     * Uses the same rule as Filter.test, applied to the immutable state set.
     */
    override fun test(managedObject: MoneyObject): Boolean {
      if (!super.test(managedObject)) return false
      return when (managedObject) {
        !is MoneyOperation -> true
        else -> {
          if (state.isEmpty() && managedObject is Transaction) {
            if (managedObject.state != State.INSERTED) {
              return false
            }
          }
          state.isEmpty() || state.contains(managedObject.state)
        }
      }
    }
  }
}
