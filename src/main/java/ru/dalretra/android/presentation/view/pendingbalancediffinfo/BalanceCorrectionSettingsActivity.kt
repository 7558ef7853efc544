/*
 * A bottom sheet for choosing an account's balance correction type, opened either for an account
 * or from a pending balance difference notification. IntentFactory builds the two kinds of launch
 * intent, and onCreate chooses the fragment by which extras are present. The fragment reports the
 * chosen type through onCorrectionTypeSelected, which returns it as the activity result and closes
 * the sheet. SettingsResultContract reads that type back, or gives null when the sheet is
 * cancelled.
 */
package ru.dalretra.android.presentation.view.pendingbalancediffinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import ru.dalretra.android.presentation.view.BottomSheetActivity
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.platform.Json

class BalanceCorrectionSettingsActivity : BottomSheetActivity(), PendingBalanceDiffInfoFragment.CorrectionTypeListener {

    override fun onCorrectionTypeSelected(type: String) {
        // SettingsResultContract.parseResult reads this extra as the result.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_TYPE, type))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an intent, no fragment is shown.
        val intent = intent ?: return
        // Closing the sheet without a choice therefore gives RESULT_CANCELED, which the contract
        // turns into null.
        setResult(RESULT_CANCELED)
        // The notification extra takes precedence, so account extras are ignored whenever it is
        // present.
        val pendingBalanceDiff = intent.getStringExtra(EXTRA_PENDING_BALANCE_DIFF)
        if (pendingBalanceDiff != null) {
            showFragment(
                PendingBalanceDiffInfoFragment.createForNotification(
                    Json.decode(
                        PendingBalanceDiffNotification.AccountBalanceDiff.serializer(),
                        pendingBalanceDiff
                    )
                )
            )
        } else {
            // Throws if neither extra was supplied. createIntent always puts the id.
            val id = intent.getStringExtra(EXTRA_ID)!!
            // Title and type may be null, matching the nullable parameters of createIntent.
            val title = intent.getStringExtra(EXTRA_TITLE)
            val type = intent.getStringExtra(EXTRA_TYPE)
            openFragment(PendingBalanceDiffInfoFragment.createForAccount(id, title, type))
        }
    }

    companion object IntentFactory {
        private const val EXTRA_ID = "accountId"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_TYPE = "balanceCorrectionType"
        private const val EXTRA_SELECTED_TYPE = "selectedType"
        private const val EXTRA_PENDING_BALANCE_DIFF = "pendingBalanceDiff"

        /**
         * Lets Java callers invoke createIntent directly on the activity class.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            accountId: String,
            title: String?,
            balanceCorrectionType: String?,
        ) = Intent(context, BalanceCorrectionSettingsActivity::class.java).apply {
            putExtra(EXTRA_ID, accountId)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_TYPE, balanceCorrectionType)
        }

        fun createNotificationIntent(
            context: Context,
            pendingBalanceDiff: PendingBalanceDiffNotification.AccountBalanceDiff,
        ) = Intent(context, BalanceCorrectionSettingsActivity::class.java).apply {
            // Encoded with the same serializer that onCreate uses to decode it.
            putExtra(
                EXTRA_PENDING_BALANCE_DIFF,
                Json.encode(PendingBalanceDiffNotification.AccountBalanceDiff.serializer(), pendingBalanceDiff)
            )
        }
    }

    class SettingsResultContract : ActivityResultContract<Intent, String?>() {
        /**
         * Passes the caller's intent through unchanged, so callers build it with IntentFactory.
         */
        override fun createIntent(context: Context, input: Intent) = input

        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            // A null is also returned when the extra is missing.
            return if (resultCode == RESULT_OK && intent != null) {
                intent.getStringExtra(EXTRA_SELECTED_TYPE)
            } else {
                null
            }
        }
    }
}
