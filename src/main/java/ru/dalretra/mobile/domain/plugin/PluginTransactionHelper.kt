/*
 * Helps plugin import code decide which incoming accounts and transactions match existing data,
 * and recognise balance-correction transactions. Account checks go through the supplied
 * PluginEnvironment. Correction checks compare against a tag and a comment that are resolved
 * lazily from localized strings on first use.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.presentation.LocalizedStrings

class PluginTransactionHelper(
    private val context: ManagedObjectContext,
    private val resources: LocalizedStrings,
    private val accountHandler: PluginEnvironment,
) {
    val correctionComment: String
            by lazy {
                resources.getString("tag_correctionComment")
            }
    /**
     * The first access may create the tag in the context, so reading it has a side effect.
     */
    val correctionTag: Tag
            by lazy {
                Tag.findOrCreate(
                    context = context,
                    user = context.user,
                    defaultTitle = resources.getString("tag_correction")
                )
            }

    /**
     * Returns null for any state whose id the environment already holds. Otherwise it returns the
     * attached account if there is one. Failing that, a cash state with exactly one extra id
     * yields that entry; two extra ids yield null.
     */
    fun findAccount(accountData: PluginAccountState): Account? {
        return if (!isKnownAccount(accountData)) {
            accountData.account
                ?: if ((accountData.extraIds.size == 1) && (accountData.type == Account.Type.CASH)) {
                    accountData.extraIds.single()
                } else {
                    null
                }
        } else {
            null
        }
    }

    fun isKnownAccount(accountData: PluginAccountState): Boolean {
        val id = accountData.id
        return (id != null) && accountHandler.hasAccount(id)
    }

    /**
     * Needs exactly one tag, and it must be the correction tag. The comment must equal the
     * localized correction comment or one of the known balance-correction names.
     */
    fun isCorrection(transaction: Transaction): Boolean {
        val tags = transaction.tag
        return tags != null &&
            (tags.size == 1) &&
            (tags.single() == correctionTag) &&
            (transaction.comment != null) &&
            (transaction.comment == correctionComment || Transaction.getBalanceCorrectionNames().contains(
                transaction.comment!!
            ))
    }

    /**
     * Both sides must pass: each one either carries no balance or belongs to a known account.
     */
    fun isCorrectionData(transactionData: TransactionContext): Boolean {
        return (
            !(transactionData.sourceState.hasBalance()) ||
                isKnownAccount(transactionData.sourceState.accountData)
            ) &&
            (!(transactionData.targetState.hasBalance()) ||
                isKnownAccount(transactionData.targetState.accountData))
    }
}
