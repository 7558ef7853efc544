/*
 * Saves an edited account as a suspending closure that runs in a coroutine scope. It looks up the
 * existing account by id through one AnalyticsUser store, or creates a new entity under a
 * generated UUID, and then copies the form values onto it. Debt accounts only get their role
 * updated. New loans and deposits get their total interest computed, and then either an opening
 * transfer transaction or a direct balance; other accounts have their balance and start amount
 * adjusted. The interactor's callback then receives the entity, the store is saved only when
 * shouldCommit is set, and making the account main rewrites preferences and publishes a save
 * event.
 */
package ru.dalretra.mobile.domain.interactor.account.edit

import app.dalretra.util.Decimal
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.AccountTransaction
import unnamed.AccountEntity
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AccountSettings
import unnamed.AnalyticsUser
import unnamed.CashbackDate
import unnamed.Company
import unnamed.CurrencyConverter
import unnamed.EditedAccount
import unnamed.EighthModelFilter
import unnamed.EleventhModelFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.FifteenthModelFilter
import unnamed.FifthModelFilter
import unnamed.FourteenthModelFilter
import unnamed.IdListFilter
import unnamed.IdQuery
import unnamed.Instrument
import unnamed.NinthModelFilter
import unnamed.SaveEventBatch
import unnamed.SeventhModelFilter
import unnamed.SixthModelFilter
import unnamed.TenthModelFilter
import unnamed.ThirteenthModelFilter
import unnamed.TwelfthModelFilter
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.platform.isNotZero
import unnamed.modelOf

/**
 * Title, credit limit, amounts, term offset, rate and balance come from these constructor values.
 * Type, instrument, company, intervals, flags and the transfer account are read from accountVO.
 */
internal class EditAccountInteractorSaveAccountClosure2(
    private val interactor: EditAccountInteractor,
    private val accountVO: EditedAccount,
    private val title: String,
    private val creditLimit: Decimal,
    private val syncIds: List<String>,
    private val isSmsRecognitionEnabled: Boolean,
    private val openingAmount: Decimal,
    private val endDateOffset: Int,
    private val interestRate: Float,
    private val balance: Decimal,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Every fetch, create and the final save go through the single AnalyticsUser built on the next
     * line, so all edits made here wait in that one store until save() runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val analyticsUser = AnalyticsUser(interactor.modelStore)
        // ищем существующий счет по id
        val originalModel = accountVO.id?.let { accountId ->
            val accountModel = modelOf(AccountEntity::class.java, Model.Companion)
            // фильтр по id зависит от модели сущности
            val accountFilter: EntityFilter = when (accountModel.ordinal) {
                // The filter class is picked by the ordinal of the model that modelOf returns.
                // Ordinals 2, 3 and anything above 14 reach error(), which throws
                // IllegalStateException. A null accountVO.id skips the lookup entirely, so a new
                // account is created.
                0 -> AccountFilter(listOf(accountId))
                1 -> IdListFilter(setOf(accountId))
                4 -> FifthModelFilter(listOf(accountId))
                5 -> SixthModelFilter(listOf(accountId))
                6 -> SeventhModelFilter(listOf(accountId))
                7 -> EighthModelFilter(listOf(accountId))
                8 -> NinthModelFilter(listOf(accountId))
                9 -> TenthModelFilter(listOf(accountId))
                10 -> EleventhModelFilter(listOf(accountId))
                11 -> TwelfthModelFilter(listOf(accountId))
                12 -> ThirteenthModelFilter(listOf(accountId))
                13 -> FourteenthModelFilter(listOf(accountId))
                14 -> FifteenthModelFilter(listOf(accountId))
                else -> error("could not create filter for model $accountModel")
            }
            // firstOrNull gives null when nothing matches, and the nullable cast lets that
            // through, so an id with no stored account also leads to a new account being created
            // below.
            analyticsUser.fetch(
                EntityQuery(AccountEntity::class, accountFilter, emptySet(), emptyList(), 1)
            ).firstOrNull() as AccountEntity?
        }
        // For an existing debt account only the role is copied. The method returns before any
        // other field, balance or main-account handling, so isMain has no effect for debts.
        if (originalModel?.type == Account.Type.DEBT) {
            originalModel.role = accountVO.role
            interactor.callback?.invoke(originalModel)
            if (interactor.shouldCommit) {
                analyticsUser.save()
            }
            return
        }
        // The user context is read only after the debt check. It supplies the fallback instrument
        // and the id used in the main-account preference keys.
        val context = analyticsUser.findUser()
        // если счета не найдено, то надо его создать, а не пытаться обновить
        val model = originalModel ?: analyticsUser.create(
            IdQuery(UuidGenerator.generate().toString(), modelOf(AccountEntity::class.java, Model.Companion))
        ) as AccountEntity

        // This when is used as an expression over the enum, so it must stay exhaustive: a new
        // AccountVO type will not compile until it gets a branch here.
        model.type = when (accountVO.type) {
            AccountVO.Type.CASH -> Account.Type.CASH
            AccountVO.Type.CARD -> Account.Type.CARD
            AccountVO.Type.CHECKING -> Account.Type.CHECKING
            AccountVO.Type.LOAN -> Account.Type.LOAN
            AccountVO.Type.DEPOSIT -> Account.Type.DEPOSIT
        }
        model.title = title
        // The elvis applies to the whole let. The context's instrument is therefore used both when
        // the form has no instrument and when the fetch finds none.
        model.instrument = accountVO.instrument?.let { instrumentVO ->
            val instrumentModel = modelOf(Instrument::class.java, Model.Companion)
            // This uses the same ordinal-to-filter table as the account lookup above, with the
            // same error for unlisted ordinals.
            val instrumentFilter: EntityFilter = when (instrumentModel.ordinal) {
                0 -> AccountFilter(listOf(instrumentVO.id))
                1 -> IdListFilter(setOf(instrumentVO.id))
                4 -> FifthModelFilter(listOf(instrumentVO.id))
                5 -> SixthModelFilter(listOf(instrumentVO.id))
                6 -> SeventhModelFilter(listOf(instrumentVO.id))
                7 -> EighthModelFilter(listOf(instrumentVO.id))
                8 -> NinthModelFilter(listOf(instrumentVO.id))
                9 -> TenthModelFilter(listOf(instrumentVO.id))
                10 -> EleventhModelFilter(listOf(instrumentVO.id))
                11 -> TwelfthModelFilter(listOf(instrumentVO.id))
                12 -> ThirteenthModelFilter(listOf(instrumentVO.id))
                13 -> FourteenthModelFilter(listOf(instrumentVO.id))
                14 -> FifteenthModelFilter(listOf(instrumentVO.id))
                else -> error("could not create filter for model $instrumentModel")
            }
            analyticsUser.fetch(
                EntityQuery(Instrument::class, instrumentFilter, emptySet(), emptyList(), 1)
            ).firstOrNull() as Instrument?
        } ?: context.instrument
        model.creditLimit = creditLimit
        // Cash accounts always lose their company link. Other types get null when the form has no
        // company or when the lookup finds nothing.
        model.companyRef = when {
            accountVO.type == AccountVO.Type.CASH -> null
            else -> accountVO.company?.let { companyVO ->
                val companyModel = modelOf(Company::class.java, Model.Companion)
                val companyFilter: EntityFilter = when (companyModel.ordinal) {
                    0 -> AccountFilter(listOf(companyVO.id))
                    1 -> IdListFilter(setOf(companyVO.id))
                    4 -> FifthModelFilter(listOf(companyVO.id))
                    5 -> SixthModelFilter(listOf(companyVO.id))
                    6 -> SeventhModelFilter(listOf(companyVO.id))
                    7 -> EighthModelFilter(listOf(companyVO.id))
                    8 -> NinthModelFilter(listOf(companyVO.id))
                    9 -> TenthModelFilter(listOf(companyVO.id))
                    10 -> EleventhModelFilter(listOf(companyVO.id))
                    11 -> TwelfthModelFilter(listOf(companyVO.id))
                    12 -> ThirteenthModelFilter(listOf(companyVO.id))
                    13 -> FourteenthModelFilter(listOf(companyVO.id))
                    14 -> FifteenthModelFilter(listOf(companyVO.id))
                    else -> error("could not create filter for model $companyModel")
                }
                analyticsUser.fetch(
                    EntityQuery(Company::class, companyFilter, emptySet(), emptyList(), 1)
                ).firstOrNull() as Company?
            }
        }
        model.syncIds = syncIds
        model.risk = accountVO.risk
        model.role = accountVO.role
        model.smsRecognitionEnabled = isSmsRecognitionEnabled
        model.paymentReminderState = when (accountVO.balanceCorrectionType) {
            AccountVO.BalanceCorrectionType.CREATE_CORRECTION -> Account.BalanceCorrectionType.CREATE_CORRECTION
            AccountVO.BalanceCorrectionType.UPDATE_BALANCE -> Account.BalanceCorrectionType.UPDATE_BALANCE
            AccountVO.BalanceCorrectionType.REQUEST -> Account.BalanceCorrectionType.REQUEST
            AccountVO.BalanceCorrectionType.DISABLED -> Account.BalanceCorrectionType.DISABLED
        }
        model.paymentReminderDay = accountVO.paymentReminderDay

        // Ordinal 0 leaves the stored value untouched, and any ordinal past 2 throws
        // NoWhenBranchMatchedException.
        when (accountVO.accessMode.ordinal) {
            0 -> Unit // ничего не меняем
            1 -> model.balanceCorrectionInputInstrument = context
            2 -> model.balanceCorrectionInputInstrument = null
            else -> throw NoWhenBranchMatchedException()
        }
        // Term, rate and payoff fields are kept only for loans and deposits. The else branch nulls
        // every one of them, so changing a deposit into a card wipes them.
        if (accountVO.type == AccountVO.Type.LOAN || accountVO.type == AccountVO.Type.DEPOSIT) {
            model.startBalance = openingAmount
            model.cashbackDate = accountVO.cashbackDate ?: CashbackDate()
            model.interestEndDateOffset = endDateOffset
            // A missing interval is stored as "month", the same as an explicit MONTH.
            model.interestEndDateOffsetInterval = when (accountVO.endDateOffsetInterval) {
                AccountVO.EndDateOffsetInterval.DAY -> "day"
                AccountVO.EndDateOffsetInterval.MONTH -> "month"
                AccountVO.EndDateOffsetInterval.YEAR -> "year"
                null -> "month"
            }
            model.interestRate = interestRate
            // For loans, capitalization records whether payoff is annuity. Deposits take the form
            // flag. The interest formula below branches on this value.
            model.capitalization = when (accountVO.type) {
                AccountVO.Type.LOAN -> accountVO.payoffType == AccountVO.PayoffType.ANNUITY
                else -> accountVO.capitalization
            }
            // Loans are always paid monthly. Deposits without an interval default to AT_THE_END.
            val paymentInterval = when (accountVO.type) {
                AccountVO.Type.LOAN -> AccountVO.PaymentInterval.EVERY_MONTH
                AccountVO.Type.DEPOSIT -> accountVO.paymentInterval ?: AccountVO.PaymentInterval.AT_THE_END
                else -> accountVO.paymentInterval
            }
            // Interval and step are stored as a pair: EVERY_THREE_MONTHS becomes "month" with step
            // 3. AT_THE_END gives a null interval with step 0, while a null interval gives a null
            // step.
            when (paymentInterval) {
                null -> {
                    model.payoffInterval = null
                    model.payoffStep = null
                }

                AccountVO.PaymentInterval.EVERY_MONTH -> {
                    model.payoffInterval = "month"
                    model.payoffStep = 1
                }

                AccountVO.PaymentInterval.EVERY_THREE_MONTHS -> {
                    model.payoffInterval = "month"
                    model.payoffStep = 3
                }

                AccountVO.PaymentInterval.EVERY_YEAR -> {
                    model.payoffInterval = "year"
                    model.payoffStep = 1
                }

                AccountVO.PaymentInterval.AT_THE_END -> {
                    model.payoffInterval = null
                    model.payoffStep = 0
                }
            }
        } else {
            model.startBalance = null
            model.cashbackDate = null
            model.interestEndDateOffset = null
            model.interestEndDateOffsetInterval = null
            model.interestRate = null
            model.capitalization = null
            model.payoffInterval = null
            model.payoffStep = null
        }

        // isNew is captured before save() so that the branches below see whether the entity was
        // just created.
        val isNew = model.isNew
        // Only newly created loans and deposits take this path. Edited loans and deposits fall to
        // the plain balance branch at the end.
        if (isNew && (accountVO.type == AccountVO.Type.LOAN || accountVO.type == AccountVO.Type.DEPOSIT)) {
            // A transfer account is used only when it is not this account and the opening amount
            // is non-zero. Otherwise anotherAccount is null and the balance is set directly.
            val anotherAccount = accountVO.transferAccount
                ?.takeIf { transferAccountRef ->
                    transferAccountRef.id != model.id &&
                        openingAmount.isNotZero()
                }
                ?.let { transferAccountRef ->
                    val transferModel = modelOf(AccountEntity::class.java, Model.Companion)
                    val transferFilter: EntityFilter = when (transferModel.ordinal) {
                        0 -> AccountFilter(listOf(transferAccountRef.id))
                        1 -> IdListFilter(setOf(transferAccountRef.id))
                        4 -> FifthModelFilter(listOf(transferAccountRef.id))
                        5 -> SixthModelFilter(listOf(transferAccountRef.id))
                        6 -> SeventhModelFilter(listOf(transferAccountRef.id))
                        7 -> EighthModelFilter(listOf(transferAccountRef.id))
                        8 -> NinthModelFilter(listOf(transferAccountRef.id))
                        9 -> TenthModelFilter(listOf(transferAccountRef.id))
                        10 -> EleventhModelFilter(listOf(transferAccountRef.id))
                        11 -> TwelfthModelFilter(listOf(transferAccountRef.id))
                        12 -> ThirteenthModelFilter(listOf(transferAccountRef.id))
                        13 -> FourteenthModelFilter(listOf(transferAccountRef.id))
                        14 -> FifteenthModelFilter(listOf(transferAccountRef.id))
                        else -> error("could not create filter for model $transferModel")
                    }
                    analyticsUser.fetch(
                        EntityQuery(AccountEntity::class, transferFilter, emptySet(), emptyList(), 1)
                    ).firstOrNull() as AccountEntity?
                }

            val capitalization = model.capitalization ?: false
            val isDeposit = accountVO.type == AccountVO.Type.DEPOSIT
            // The offset uses integer arithmetic: 45 DAY gives 1 month, 29 DAY gives 0 and so zero
            // interest, and 2 YEAR gives 24.
            val endDateOffsetInMonths = when (accountVO.endDateOffsetInterval) {
                AccountVO.EndDateOffsetInterval.DAY -> endDateOffset / 30
                AccountVO.EndDateOffsetInterval.MONTH -> endDateOffset
                AccountVO.EndDateOffsetInterval.YEAR -> endDateOffset * 12
                null -> null
            }
            // проценты за весь срок вклада или кредита
            val interest = if (endDateOffsetInMonths == null || endDateOffsetInMonths <= 0) {
                Decimal.Zero
            } else {
                // The rate is a percentage: 12 becomes 0.12 a year and 0.01 a month.
                val annualInterestRate = interestRate / 100.0
                val monthlyRate = annualInterestRate / 12.0
                val amount = openingAmount.toDouble()
                if (isDeposit) {
                    if (capitalization) {
                        // With compounding, 1000 at 12% for 12 months gives 1000 × (1.01^12 − 1) ≈
                        // 126.83.
                        Decimal(amount * ((1.0 + monthlyRate).pow(endDateOffsetInMonths) - 1.0))
                    } else {
                        // With simple interest, 1000 at 12% for 6 months gives 6/12 × 120 = 60.
                        Decimal(endDateOffsetInMonths / 12.0 * (amount * annualInterestRate))
                    }
                } else if (capitalization) {
                    // аннуитетный платеж
                    if (monthlyRate == 0.0) {
                        Decimal.Zero
                    } else {
                        val months = endDateOffsetInMonths.toDouble()
                        val pow = (1.0 + monthlyRate).pow(months)
                        // The total interest is the monthly payment times the months, minus the
                        // principal. For 1200 at 12% over 12 months, the payment is about 106.62,
                        // giving 1279.42 − 1200 ≈ 79.42.
                        Decimal(monthlyRate * amount * pow / (pow - 1.0) * months - amount)
                    }
                } else {
                    // дифференцированный платеж
                    val bodyPayment = amount / endDateOffsetInMonths
                    var total = 0.0
                    for (month in 0 until endDateOffsetInMonths) {
                        total = (amount - month * bodyPayment) * monthlyRate + total
                    }
                    Decimal(total)
                }
            }

            // The opening amount is booked as a transaction dated now. For a deposit the other
            // account pays the converted amount and the deposit receives openingAmount. For a loan
            // the loan account pays principal plus interest and the other account receives the
            // converted amount.
            if (anotherAccount != null) {
                val date = CashbackDate()
                val convertedAmount = CurrencyConverter.convert(
                    anotherAccount.instrument,
                    openingAmount,
                    model.instrument,
                    date
                )
                val transaction = analyticsUser.create(
                    IdQuery(UuidGenerator.generate().toString(), modelOf(AccountTransaction::class.java, Model.Companion))
                ) as AccountTransaction
                if (accountVO.type == AccountVO.Type.DEPOSIT) {
                    transaction.outcomeAccount = anotherAccount
                    transaction.outcome = convertedAmount
                    transaction.incomeAccount = model
                    transaction.income = openingAmount
                } else {
                    transaction.outcomeAccount = model
                    transaction.outcome = openingAmount.plus(interest)
                    transaction.incomeAccount = anotherAccount
                    transaction.income = convertedAmount
                }
                transaction.date = date
                val incomeAccount = transaction.incomeAccount
                // Both balances are changed here by hand: the income side is credited and the
                // outcome side debited by the transaction amounts.
                incomeAccount.balance = incomeAccount.balance.plus(transaction.income)
                val outcomeAccount = transaction.outcomeAccount
                outcomeAccount.balance = outcomeAccount.balance.minus(transaction.outcome)
                // The start amount is zero because the balance comes entirely from the
                // transaction.
                model.startBalanceInstrumentAmount = Decimal.Zero
            } else if (model.type == Account.Type.DEPOSIT) {
                model.startBalanceInstrumentAmount = openingAmount
                model.balance = openingAmount
            } else {
                // Without a transfer, a loan starts at minus principal plus interest. The 1200
                // annuity example above gives −1279.42 for both start amount and balance.
                val debt = openingAmount.plus(interest)
                model.startBalanceInstrumentAmount = debt.unaryMinus()
                model.balance = debt.unaryMinus()
            }
        } else {
            if (isNew) {
                model.startBalanceInstrumentAmount = balance
            } else {
                // model.balance must be read before it is overwritten below. Moving from 500 to
                // 700 with a start amount of 100 makes the start amount 300, so the start amount
                // shifts by the same delta as the balance.
                val balanceChange = balance.minus(model.balance)
                model.startBalanceInstrumentAmount = model.startBalanceInstrumentAmount.plus(balanceChange)
            }
            model.balance = balance
        }

        // The callback receives the entity whether or not the store is then saved.
        interactor.callback?.invoke(model)
        if (interactor.shouldCommit) {
            analyticsUser.save()
        }

        // The main-account handling runs after the save step and regardless of shouldCommit.
        if (accountVO.isMain) {
            val today = CashbackDate()
            val currentUserId = context.id
            val preferences = interactor.preferences
            val eventDispatcher = interactor.eventBus
            val mainAccountId = AccountSettings.getMainAccountId(preferences, currentUserId)
            // Nothing is written or published when this account is already the stored main
            // account.
            if (mainAccountId != model.id) {
                // The per-user key built from the context id and the shared key are both written,
                // then flush() is called.
                preferences.put(null, "$currentUserId-mainAccount")
                preferences.put(model.id, "DEFAULT_ACCOUNT_ID")
                preferences.flush()
                // The event lists both the previous and the new main account ids, each as an
                // ACCOUNT IdQuery.
                val ids = listOf(mainAccountId, model.id).map { IdQuery(it, Model.ACCOUNT) }
                eventDispatcher.publish(SaveEventBatch(emptyList(), ids, emptyList()))
            }
        }
    }
}
