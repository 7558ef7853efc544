package ru.dalretra.mobile.domain.service.correction

import range.DateRange
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.platform.isNotZero
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * Service for applying balance corrections to accounts,
 * either via correction transactions or start balance updates.
 */
class BalanceCorrectionService(
    private val context: ManagedObjectContext,
    private val resources: LocalizedStrings
) {

    /**
     * Lazy so the tag is looked up or created only when a correction is first needed, not on
     * service construction.
     */
    private val correctionTag: Tag2 by lazy {
        Tag2.findOrCreate(context, context.user, resources.getString("tag_correction"))
    }

    private val correctionComment: String by lazy {
        resources.getString("tag_correctionComment")
    }

    /**
     * Finds a correction transaction matching the given account and balance difference.
     *
     * @param account The account to find correction for
     * @param diff The balance difference to match
     * @param usedIds Ids of transactions to skip
     * @return Transaction if found, null otherwise
     */
    private fun findCorrectionTransaction(
        account: Account,
        diff: Decimal,
        usedIds: Collection<ManagedObjectId>
    ): Transaction? {
        // The sign of diff decides which range gets the bounds; a range of [diff, diff + 0.01)
        // matches the amount to the cent.
        val filter = TransactionFilter2(
            excludedIds = usedIds.map { it.id },
            income = if (diff.signum() < 0) DateRange(diff.abs(), diff.abs() + Decimal("0.01")) else DateRange(),
            incomeAccountIds = listOf(account.id),
            outcome = if (diff.signum() < 0) DateRange() else DateRange(diff, diff + Decimal("0.01")),
            outcomeAccountIds = listOf(account.id),
            tagIds = listOf(correctionTag.id)
        )

        // Newest first by both sort keys, limited to one, so only the latest matching correction
        // is taken.
        return context.fetch<Transaction>(
            FetchRequest(
                Transaction::class,
                filter,
                emptySet(),
                listOf(
                    SortDescriptor(
                        MoneyOperation.dateProperty(),
                        ascending = false
                    ),
                    SortDescriptor(
                        Transaction.getCreatedGetter(),
                        ascending = false
                    )
                ),
                1,
                0
            )
        ).firstOrNull()
    }

    /**
     * Applies a balance correction for an account.
     * Either deletes a matching earlier correction transaction, adds to account.startBalance
     * or creates a correction transaction.
     *
     * @param account The account to apply correction to
     * @param diff The balance difference
     * @param correctionDate Date for the correction transaction
     * @param usedIds Ids of transactions to skip when looking for a matching correction
     * @param source The transaction source
     * @param allowUpdate Whether to update startBalance instead of creating a correction transaction when the account requests a choice
     * @return Correction transaction if created or deleted, null otherwise
     */
    fun applyBalanceCorrection(
        account: Account,
        diff: Decimal,
        correctionDate: PlatformDate,
        usedIds: Collection<ManagedObjectId>,
        source: Transaction.Source,
        allowUpdate: Boolean
    ): Transaction? {
        // A zero diff needs no correction, so nothing is looked up, created or changed.
        if (!diff.isNotZero()) return null

        // Ids in usedIds are skipped so one correction is not matched twice within a batch.
        var correctionTransaction = findCorrectionTransaction(account, diff, usedIds)

        // A matching earlier correction already accounts for this diff, so it is marked deleted
        // instead of adding a second one. The deleted transaction is still returned.
        if (correctionTransaction != null) {
            correctionTransaction.state = MoneyOperation.State.DELETED
        } else {
            // Other correction types fall through and leave the account unchanged, and null is
            // returned.
            when (account.balanceCorrectionType) {
                Account.BalanceCorrectionType.CREATE_CORRECTION -> {
                    correctionTransaction = createCorrectionTransaction(account, diff, correctionDate, source)
                }
                Account.BalanceCorrectionType.UPDATE_BALANCE -> {
                    // Shifts the start balance by diff, so no transaction is created and null is
                    // returned.
                    account.startBalance += diff
                }
                Account.BalanceCorrectionType.REQUEST -> {
                    // REQUEST lets the caller choose through allowUpdate: true updates the start
                    // balance, false creates a transaction.
                    if (allowUpdate) {
                        account.startBalance += diff
                    } else {
                        correctionTransaction = createCorrectionTransaction(account, diff, correctionDate, source)
                    }
                }

                else -> {}
            }
        }

        return correctionTransaction
    }

    /**
     * Creates a new correction transaction for the given account and diff.
     *
     * @param account The account to create correction for
     * @param diff The balance difference
     * @param date Date for the correction transaction
     * @param source The transaction source
     * @return The created transaction
     */
    fun createCorrectionTransaction(
        account: Account,
        diff: Decimal,
        date: PlatformDate,
        source: Transaction.Source?
    ): Transaction {
        // A fresh UUID gives each correction its own id, so repeated calls never collide.
        val transaction = context.insert(
            ManagedObjectId(
                Model.TRANSACTION,
                UuidGenerator.newUuid()
            )
        ) as Transaction

        transaction.date = date
        // Only one side carries the amount. For example, a diff of -25 gives income 0 and outcome
        // 25.
        transaction.income = if (diff.signum() > 0) diff else Decimal.ZERO
        // Both sides use the same account, so the transaction changes only that account's balance.
        transaction.incomeAccount = account
        transaction.outcomeAccount = account
        transaction.outcome = if (diff.signum() < 0) diff.abs() else Decimal.ZERO
        transaction.comment = correctionComment
        transaction.tag = listOf(correctionTag)
        // Left unviewed so the user can notice the automatic correction.
        transaction.viewed = false
        transaction.created = PlatformDate()
        transaction.source = source

        return transaction
    }
}
