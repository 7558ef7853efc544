/*
 * Wraps an AccountSelectionListener so that each callback passes the call on and then counts down
 * the latch. This lets the thread blocked in createAccount resume once one answer arrives.
 */
package ru.dalretra.android.viper.modules.smslist

import ru.dalretra.android.fragments.LinkOrCreateAccountFragment
import ru.dalretra.android.tableobjects.Account
import java.util.concurrent.CountDownLatch

class SmsListenerLatch(private val listener: LinkOrCreateAccountFragment.AccountSelectionListener, private val latch: CountDownLatch) : LinkOrCreateAccountFragment.AccountSelectionListener {
    override fun onAccountSelected(account: Account) {
        listener?.onAccountSelected(account)
        latch.countDown()
    }

    override fun onAccountSaved(account: Account) {
        listener?.onAccountSaved(account)
        latch.countDown()
    }

    override fun onSkipped() {
        listener?.onSkipped()
        latch.countDown()
    }

}
