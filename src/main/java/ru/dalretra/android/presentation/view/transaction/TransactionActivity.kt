/*
 * Bottom-sheet activity for one transaction, whose id arrives as an intent extra. The id is
 * written to saved state under the same key and read back when restored. Both showDetailsSheet and
 * showProgress build their fragment from that id.
 */
package ru.dalretra.android.presentation.view.transaction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.BottomSheetActivity

class TransactionActivity : BottomSheetActivity(), TransactionDetailsView {

    companion object {

        private const val TRANSACTION = "transaction"

        @JvmStatic
        fun createIntent(context: Context, transaction: String): Intent {
            return Intent(context, TransactionActivity::class.java).apply {
                putExtra(TRANSACTION, transaction)
            }
        }
    }

    private var transactionId: String? = null

    override fun close() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // The id has to be read before showDetailsSheet, which dereferences it with !!. An intent
        // without the extra throws at that point.
        intent.let {
            transactionId = it.getStringExtra(TRANSACTION)
        }
        showDetailsSheet()
    }

    /**
     * Overwrites the id only when the key exists. This runs after onCreate, so the id from the
     * intent is used for the first sheet.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.let {
            if (it.containsKey(TRANSACTION)) {
                transactionId = it.getString(TRANSACTION)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(TRANSACTION, transactionId)
        super.onSaveInstanceState(outState)
    }

    override fun showProgress() {
        pushFragment(TransactionDetailsFragmentState.newInstance(transactionId!!))
    }

    fun showDetailsSheet() {
        showFragment(TransactionDetailsFragment.newInstance(transactionId!!))
    }
}
