/*
 * Hosts the account details screen. onCreate reads an account id, an optional JSON-encoded payee
 * and a currency id from the launching intent, and shows an AccountDetailsFragment in the content
 * frame; the companion builders write those same extra keys. Back presses go first to that
 * fragment, and snackbars attach to its view. Listening for transaction-edit events starts in
 * onAuthVerified and stops in onStop.
 */
package ru.dalretra.android.presentation.view.accountdetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import kotlinx.serialization.json.Json

import activity.host.ToolbarActivity

import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.utils.EventListenerDelegate
import ru.dalretra.mobile.domain.model.TransactionPayee

class AccountActivity : ToolbarActivity() {

    private val eventListener = EventListenerDelegate(this)

    // Fragments shown on top of existing ones are animated and added to the back stack
    private fun showFragment(fragment: Fragment) {
        // The animated replace onto the back stack runs only when a fragment is already attached
        // and none carries this class's tag. The first fragment, or a second one of a class
        // already present, replaces plainly, so back never pops to an empty frame.
        if (!supportFragmentManager.fragments.isEmpty() && supportFragmentManager.findFragmentByTag(fragment.javaClass.name) == null) {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                .commit()
        }
    }

    override fun isBackHandled(): Boolean {
        // When the frame holds no fragment, the null falls through to the superclass's handling.
        return (supportFragmentManager.findFragmentById(R.id.content_frame) as AccountDetailsFragment?)?.isBackHandled()
            ?: super.isBackHandled()
    }

    override fun showSnackbar(length: Int, message: String?, action: String?, actionListener: View.OnClickListener?) {
        // Null or empty messages are dropped, and nothing shows if the frame has no fragment or
        // its view doesn't exist yet.
        if (!message.isNullOrEmpty()) supportFragmentManager.findFragmentById(R.id.content_frame)?.view?.let {
            Snackbar.make(it, message, length).apply {
                if (action != null) setAction(action, actionListener)
            }.show()
        }
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        setContentView(R.layout.empty_activity)
    }

    override fun onAuthVerified() {
        super.onAuthVerified()
        eventListener.addEventType(EventListenerDelegate.EventType.TRANSACTION_EDIT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountId = intent.getStringExtra("accountId")
        val payeeJson = intent.getStringExtra("payee")
        // A missing payee or currency extra reaches newInstance as null.
        val payee = if (payeeJson != null)
            Json.Default.decodeFromString<TransactionPayee>(TransactionPayee.serializer(), payeeJson) else null
        val currencyId = intent.getStringExtra("currencyId")
        // On recreation the restored fragment already has this tag, so showFragment takes its
        // plain replace branch. Without an accountId the frame stays empty.
        if (accountId != null) showFragment(AccountDetailsFragment.newInstance(accountId, payee, currencyId))
    }

    override fun onStop() {
        // Removed before super.onStop, and added again on the next onAuthVerified.
        eventListener.removeEventType(EventListenerDelegate.EventType.TRANSACTION_EDIT)
        super.onStop()
    }

    companion object {
        fun createIntent(context: Context, accountId: String): Intent = Intent(context, AccountActivity::class.java).apply {
            putExtra("accountId", accountId)
            if (context is MainActivity) {
                // This flag is set only when the launching context is MainActivity.
                putExtra("ru.dalretra.android.data.mainActivityStarted", true)
            }
        }

        fun createIntentWithPayee(
            context: Context,
            accountId: String,
            payee: TransactionPayee,
            currencyId: String
        ): Intent = Intent(context, AccountActivity::class.java).apply {
            putExtra("accountId", accountId)
            // Encoded with the same serializer onCreate decodes with, so the payee round-trips
            // through the intent as a string.
            putExtra("payee", Json.Default.encodeToString(TransactionPayee.Companion.serializer(), payee))
            putExtra("currencyId", currencyId)
            if (context is MainActivity) {
                putExtra("ru.dalretra.android.data.mainActivityStarted", true)
            }
        }
    }
}
