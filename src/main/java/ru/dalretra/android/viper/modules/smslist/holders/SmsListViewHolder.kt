/*
 * Fills one SMS list row from a parsing result: the sender, text and date, plus a status label
 * whose colour and wording come from ParsingView. bindViews must run before bind, because bind
 * writes to the lateinit views that bindViews looks up. The enable-parsing button is shown only
 * when the status is ACCOUNT_DISABLED, and tapping it hands the bound result to clickListener.
 */
package ru.dalretra.android.viper.modules.smslist.holders

import android.view.View
import android.widget.Button
import app.viewholder.BaseViewHolder2
import java.util.Calendar
import java.util.Date
import ru.dalretra.android.R
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.viper.domain.ParseSmsService
import ru.dalretra.android.viper.modules.smslist.ParsingView
import ru.dalretra.android.widget.TextView

class SmsListViewHolder : BaseViewHolder2() {
    /**
     * This is read when the button is tapped, not when the row is bound, so a listener set after
     * bind still gets taps; if it is null, taps do nothing.
     */
    var clickListener: ((ParseSmsService.ParsingResult) -> Unit)? = null

    lateinit var senderLabel: TextView
    lateinit var statusLabel: TextView
    lateinit var textLabel: TextView
    lateinit var dateLabel: TextView
    lateinit var leftLine: View
    lateinit var enableParsingButton: Button
    override fun getLayoutId(): Int
        = R.layout.sms_list_item

    override fun bindViews() {
        senderLabel = itemView.findViewById<View>(R.id.sender_label) as TextView
        statusLabel = itemView.findViewById<View>(R.id.status_label) as TextView
        textLabel = itemView.findViewById<View>(R.id.text_label) as TextView
        dateLabel = itemView.findViewById<View>(R.id.date_label) as TextView
        leftLine = itemView.findViewById(R.id.left_line)
        separatorView = itemView.findViewById(R.id.separator)
        enableParsingButton = itemView.findViewById(R.id.enable_parsing_button)
    }

    // The timestamp is in seconds; the year is shown only when it differs from the current one
    fun formatDate(timestamp: Long?): String {
        // The current year is read first, and then the same calendar is reset to the timestamp, so
        // both years are taken in the default time zone.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        val year = calendar[Calendar.YEAR]
        // Seconds are scaled to milliseconds, so 1700000000 becomes 1700000000000; a null
        // timestamp throws here.
        calendar.timeInMillis = timestamp!! * 1000
        return if (year == calendar[Calendar.YEAR]) {
            DateHelper.format("d MMMM", calendar.time)
        } else {
            DateHelper.format("d MMMM yyyy", calendar.time)
        }
    }

    private var result: ParseSmsService.ParsingResult? = null

    fun bind(result: ParseSmsService.ParsingResult) {
        this.result = result
        senderLabel.setText(result.sms.sender)
        textLabel.setText(result.sms.text)
        dateLabel.setText(formatDate(result.sms.timeStamp))
        statusLabel.setTextColor(ParsingView.statusColor(result.status))
        statusLabel.setText(ParsingView.statusText(result.status))
        if (result.status === ParseSmsService.ParsingStatus.ACCOUNT_DISABLED) {
            enableParsingButton.visibility = View.VISIBLE
        } else {
            enableParsingButton.visibility = View.GONE
        }
        // The listener is replaced on every bind, so a recycled row reports only the result it was
        // bound to last.
        enableParsingButton.setOnClickListener {
            clickListener?.invoke(result)
        }
    }
}
