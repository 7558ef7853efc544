/*
 * Fragment that shows one SMS with its parsing result and the actions that result allows,
 * forwarding each button press to output. configure must be called before onCreateView, which
 * reads mConfiguration for the title. bindConfiguration then fills the sender, text, and status
 * label and colour, and picks which buttons are visible. output must be set before any button is
 * pressed. The connect button opens AccountPickerPopup, which reports a chosen account id back
 * through this view's output.
 */
package ru.dalretra.android.viper.modules.smslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import parsing.ParsingOutput
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.SMS
import ru.dalretra.android.viper.domain.ParseSmsService.ParsingStatus
import ru.dalretra.android.widget.TextView

class ParsingView : BaseZenFragment() {

    /**
     * Receives every user action; as a lateinit it throws if a button is pressed before it is
     * assigned.
     */
    lateinit var output: ParsingOutput
    /**
     * Assigned through configure; creating the view before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mConfiguration: Configuration
    lateinit var mSendButton: View
    lateinit var mConnectButton: View
    lateinit var mSkipButton: View
    lateinit var mStatusLabel: TextView
    lateinit var mSmsLabel: TextView
    lateinit var mTitleLabel: TextView
    lateinit var mSenderLabel: TextView
    lateinit var mCancelButton: TextView
    lateinit var mCreateButton: View

    fun configure(configuration: Configuration) {
        mConfiguration = configuration
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sms_parsing_fragment, container, false)
        mSenderLabel = view.findViewById(R.id.sender_label)
        mSmsLabel = view.findViewById(R.id.sms_label)
        mStatusLabel = view.findViewById(R.id.status_label)
        mTitleLabel = view.findViewById(R.id.title_label)
        mTitleLabel.text = mConfiguration.title
        mSendButton = view.findViewById(R.id.sms_send_button)
        // activity!! throws if the fragment is no longer attached when the click arrives.
        mSendButton.setOnClickListener { output.onSendClick(activity!!, mConfiguration.sms) }
        mConnectButton = view.findViewById(R.id.sms_connect_button)
        mConnectButton.setOnClickListener { showAvailableAccounts() }
        mSkipButton = view.findViewById(R.id.sms_skip_button)
        mSkipButton.setOnClickListener { output.onSkipClick() }
        mCreateButton = view.findViewById(R.id.sms_create_button)
        mCreateButton.setOnClickListener { output.onCreateClick() }
        mCancelButton = view.findViewById(R.id.cancel_button)
        mCancelButton.text = ZenUtils.getString(R.string.cancel)
        mCancelButton.setOnClickListener { output.onCancelClick() }
        // Runs last because it writes to the labels and buttons looked up above.
        bindConfiguration()
        return view
    }

    /**
     * FORMAT_NOT_FOUND offers send, ACCOUNT_NOT_FOUND offers skip, create and possibly connect,
     * and every other status hides all five views, the status label included.
     */
    private fun updateStatusViews(status: ParsingStatus) {
        when (status) {
            ParsingStatus.FORMAT_NOT_FOUND -> {
                mSendButton.isVisible = true
                mConnectButton.isVisible = false
                mCreateButton.isVisible = false
                mStatusLabel.isVisible = true
                mSkipButton.isVisible = false
            }
            ParsingStatus.ACCOUNT_NOT_FOUND -> {
                mSendButton.isVisible = false
                mStatusLabel.isVisible = true
                mSkipButton.isVisible = true
                // Inside this branch both status checks are always true, so create is always shown
                // and connect depends only on having at least one available account; a null or
                // empty list hides it.
                mCreateButton.isVisible = status == ParsingStatus.ACCOUNT_NOT_FOUND
                mConnectButton.isVisible = status == ParsingStatus.ACCOUNT_NOT_FOUND
                        && !mConfiguration.availableAccounts.isNullOrEmpty()

            }
            else -> {
                mSendButton.isVisible = false
                mConnectButton.isVisible = false
                mCreateButton.isVisible = false
                mStatusLabel.isVisible = false
                mSkipButton.isVisible = false
            }
        }
    }

    private fun bindConfiguration() {
        // Set on every bind, so the fragment is not cancelable whatever the configuration holds.
        isCancelable = false
        val sms = mConfiguration.sms
        mSenderLabel.text = sms.sender
        mSmsLabel.text = sms.text
        // Text and colour are set for every status even though updateStatusViews hides the label
        // for most of them.
        mStatusLabel.text = ZenUtils.getString(statusText(mConfiguration.status))
        mStatusLabel.setTextColor(statusColor(mConfiguration.status))
        updateStatusViews(mConfiguration.status)
        // The cancel button ignores status and depends only on isSingleSmsMode.
        mCancelButton.isVisible = mConfiguration.isSingleSmsMode
    }

    /**
     * Repeats the connect button's visibility rule: a null or empty list opens no popup.
     */
    fun showAvailableAccounts() {
        val items = mConfiguration.availableAccounts ?: return
        if (items.isEmpty()) return
        ZenUtils.showPopupWindow(mConnectButton, AccountPickerPopup(items, this))
    }

    data class Configuration(
            val title: String,
            val sms: SMS,
            val status: ParsingStatus,
            val availableAccounts: List<AccountVO>?,
            val isSingleSmsMode: Boolean
    )

    /**
     * Only id is reported back on selection; title is the text each picker row shows.
     */
    data class AccountVO(val id: String, val title: String)

    companion object {
        /**
         * Maps a status to a string resource; any status not listed falls to sms_notParsed.
         */
        fun statusText(status: ParsingStatus): Int = when (status) {
            ParsingStatus.FORMAT_NOT_FOUND -> R.string.sms_noFormat
            ParsingStatus.ACCOUNT_NOT_FOUND -> R.string.sms_noAccount
            ParsingStatus.ACCOUNT_DISABLED -> R.string.sms_parsingDisabled
            ParsingStatus.TRANSACTION_FOUND -> R.string.sms_parsed
            ParsingStatus.TRANSACTION_DELETED -> R.string.sms_deleted
            ParsingStatus.INFO_SMS -> R.string.sms_infoSms
            else -> R.string.sms_notParsed
        }

        /**
         * TRANSACTION_FOUND and INFO_SMS get gray_92; every other status, FORMAT_NOT_FOUND and
         * ACCOUNT_NOT_FOUND included, gets red.
         */
        fun statusColor(status: ParsingStatus): Int = ZenUtils.getResourceColor(
                when (status) {
                    ParsingStatus.TRANSACTION_FOUND,
                    ParsingStatus.INFO_SMS -> R.color.gray_92
                    else -> R.color.red
                }
        )
    }
}
