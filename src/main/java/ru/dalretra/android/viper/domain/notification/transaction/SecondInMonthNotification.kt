/*
 * Decides whether an outgoing transaction shares its first tag with at least one other listed
 * transaction. If so, it builds a title and a body that report the tag's monthly sum, plus the
 * budget remainder or overspend. The result is computed lazily on the first shouldBeShown call and
 * cached in three fields, which getNotification then reads. The fields are set only inside the
 * budget subscription. If that callback has not run by the time calculate returns, shouldBeShown
 * settles on false.
 */
package ru.dalretra.android.viper.domain.notification.transaction

import android.content.Context

import java.util.Date

import ru.dalretra.android.R
import ru.dalretra.mobile.domain.period.MonthPeriod as Month
import ru.dalretra.android.support.Profile
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.domain.notification.PushNotification

class SecondInMonthNotification(transactions: List<Transaction>, currentDate: Date, transaction: Transaction) : TransactionNotification(transactions, currentDate, transaction)  {

    companion object {
        val TAG = "SECOND_IN_MONTH_NOTIFICATION"
    }

    /**
     * Null means not yet computed. Once true or false, calculate is never run again.
     */
    private var mShouldBeShown: Boolean? = null
    private var mBody = ""
    private var mTitle = ""

    private fun calculate() {
        val tag = mTransaction.getFirstTag()

        if (mTransaction.type == MoneyObject.Direction.outcome) {
            val transactionsByTag = mTransactions.filter{
                // Transactions with a null tag list are excluded through the ?: false fallback.
                it.tag?.contains(tag?.id) ?: false
            }
            // A count above one means at least two listed transactions carry the tag.
            if (transactionsByTag.size > 1) {
                val budgetService = BudgetService()
                // The budget is fetched for the month of the transaction's own date. The month
                // name in the text comes from mCurrentDate instead.
                budgetService.fetchBudget(listOf(Month(mTransaction.date)))
                        .subscribe { budgets ->
                            val budget = budgets.find {
                                // If no budget has the tag's id, the callback returns without
                                // setting anything. shouldBeShown then turns the still-null flag
                                // into false.
                                it.id == tag?.id
                            } ?: return@subscribe

                            val user = Profile.getUser()!!
                            val instrument = user.instrument

                            var text = ZenUtils.getString(R.string.transactionNotification_secondInMonth, getTagTitle(), inMonthString, ZenUtils.getMoneyString(budget.sum, instrument, true))
                            // The remainder clause is added only for an enabled, positive budget.
                            // A rest of -500 selects the overspend string and shows 500, because
                            // abs() is applied.
                            if (budget.enabled && budget.budget.signum() > 0) {
                                text += " " + ZenUtils.getString(
                                        if (budget.rest.signum() >= 0)
                                            R.string.transactionNotification_budgetRest
                                        else
                                            R.string.transactionNotification_budgetOver,
                                        ZenUtils.getMoneyString(budget.rest.abs(), instrument, true)
                                )
                            }

                            mShouldBeShown = true
                            mBody = text
                            mTitle =  ZenUtils.getString(R.string.transactionNotification_title, ZenUtils.getMoneyString(mTransaction.outcome, mTransaction.getOutcomeAccount().instrument), getTagTitle())
                        }
                // Returns without setting the flag, so the outcome depends on whether the
                // subscription delivered its value before this point.
                return
            }
        }
        mShouldBeShown = false
    }

    override fun shouldBeShown(): Boolean {
        if (mShouldBeShown == null) {
            calculate()
            // This covers a callback that has not run yet or found no budget. Storing false stops
            // calculate from being retried.
            if (mShouldBeShown == null) {
                mShouldBeShown = false
            }
        }
        return mShouldBeShown!!
    }

    override fun getNotification(context: Context, notificationId: Int): PushNotification{
        return PushNotification(notificationId, mTitle, mBody, TAG, null, getExtras(notificationId))
    }
}
