package pendingdiff

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.PendingBalanceDiffListener
import ru.dalretra.android.presentation.view.timeline.TimelineNotificationHolder
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification

/**
 * The notification of accounts whose balance differs from the bank's: one line an account, with
 * its title and the difference; a tap on a line previews that account's correction.
 */
class PendingBalanceDiffViewHolder(itemView: View) : TimelineViewHolder(itemView), TimelineNotificationHolder {
    private val lines = LinearLayout(itemView.context).apply { orientation = LinearLayout.VERTICAL }
    private var listener: PendingBalanceDiffListener? = null

    init {
        (itemView as ViewGroup).addView(lines)
    }

    override fun bind(item: TimelineRowBuilder) {
        lines.removeAllViews()
        (item as PendingBalanceDiffNotification).accountBalanceDiffs.forEach { diff ->
            lines.addView(TextView(itemView.context).apply {
                text = "${diff.accountTitle}: ${diff.diff.format(locale = ZenUtils.getPlatformLocale())}"
                setOnClickListener { listener?.onPreviewDiff(diff) }
            })
        }
    }

    override fun setNotificationListener(listener: PendingBalanceDiffListener) {
        this.listener = listener
    }

    companion object {
        fun create(parent: ViewGroup) =
            PendingBalanceDiffViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.timeline_pendingbalancediff_view, parent, false))
    }
}
