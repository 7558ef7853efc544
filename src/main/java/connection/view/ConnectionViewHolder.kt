/*
 * Binds a connection item to a list row by showing its bank logo and title, then one of two states
 * chosen by status. In the subscription-required state it shows a grayed logo, the paid marks and
 * the delete button, and hides the sync status, refresh and progress views. In any other state it
 * shows a colored logo, the last sync date, a status indicator and either the progress view or the
 * refresh button. bind must run before anything reads connection or calls updateStatusIcon.
 * updateProgress swaps only the progress/refresh pair and can be called without a full bind.
 */
package connection.view

import android.view.View
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.ui.graphics.BankIcons
import java.text.SimpleDateFormat
import ru.dalretra.android.R
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDate as toJavaDate

class ConnectionViewHolder(view: View) : ImageStateViewHolder(view) {

    val deleteButton: ImageView = itemView.findViewById(R.id.btnDelete)
    private val progressView: View = itemView.findViewById(R.id.viewProgress)
    private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    private val lastSyncDateView: TextView = itemView.findViewById(R.id.tvLastSyncDate)
    private val indicatorView: ru.dalretra.android.widget.ImageView = itemView.findViewById(R.id.ivIndicator)
    val refreshButton: View = itemView.findViewById(R.id.btnRefresh)
    val containerView: View = itemView.findViewById(R.id.container)
    private val bankLogoView: ru.dalretra.android.widget.ImageView = itemView.findViewById(R.id.ivBankLogo)
    private val scrapeStatusView: View = itemView.findViewById(R.id.scrapeStatusView)
    private val paidIcon: View = itemView.findViewById(R.id.ivPaid)
    private val paidText: View = itemView.findViewById(R.id.tvPaid)
    /**
     * Set only by bind, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connection: ConnectionListItem.ConnectionItem
        private set
    /**
     * Returns null for a null date. A time of day such as 09:30 today gives "09:30". Any time
     * yesterday gives the localized "yesterday" string. Any other day gives the day and the short
     * month name in the default locale.
     */
    private fun formatSyncDate(date: PlatformDate?): String? {
        if (date == null) return null
        val simpleTimeFormat = SimpleDateFormat("HH:mm", ZenUtils.getDefaultLocale())
        var formattedTimeString = simpleTimeFormat.format(date.toJavaDate())
        // compareDays returns 0 for the same calendar day, so the "HH:mm" text is kept only for
        // dates that fall today.
        if (DateHelper.compareDays(date.toJavaDate(), DateHelper.getDayOffsetFromToday(0)) != 0) {
            formattedTimeString =
                if (DateHelper.compareDays(date.toJavaDate(), DateHelper.getDayOffsetFromToday(-1)) == 0) {
                    ZenUtils.getLocalizedString(R.string.yesterday)
                } else {
                    SimpleDateFormat("dd MMM", ZenUtils.getDefaultLocale()).format(date.toJavaDate())
                }
        }
        return formattedTimeString
    }

    private fun updateStatusIcon() {
        // Statuses not listed here, such as SUBSCRIPTION_REQUIRED, leave the indicator's
        // visibility and image as a previous bind left them.
        when (connection.status) {
            ConnectionListItem.Status.OK -> indicatorView.visibility = View.GONE
            ConnectionListItem.Status.WARNING -> {
                indicatorView.visibility = View.VISIBLE
                indicatorView.setImageDrawable(
                    VectorDrawableCompat.create(
                        itemView.resources,
                        R.drawable.ic_error_orange,
                        itemView.context.theme
                    )
                )
            }
            ConnectionListItem.Status.ERROR -> {
                indicatorView.visibility = View.VISIBLE
                indicatorView.setImageDrawable(
                    VectorDrawableCompat.create(itemView.resources, R.drawable.ic_error, itemView.context.theme)
                )
            }
            else -> {
            }
        }
    }

    fun bind(connection: ConnectionListItem.ConnectionItem) {
        this.connection = connection
        // Sets the progress/refresh pair first. The subscription branch below then hides both
        // views, and the other branch repeats the same choice.
        updateProgress(connection.isScraping)
        bankLogoView.setImageDrawable(
            BankIcons.getSmallBankIcon(
                itemView.context,
                connection.companyId
            )
        )
        titleView.text = connection.title
        // A recycled row may come from either state, so each branch sets the visibility of every
        // view it depends on.
        if (connection.status == ConnectionListItem.Status.SUBSCRIPTION_REQUIRED) {
            paidIcon.visibility = View.VISIBLE
            paidText.visibility = View.VISIBLE
            deleteButton.visibility = View.VISIBLE
            scrapeStatusView.visibility = View.GONE
            refreshButton.visibility = View.GONE
            progressView.visibility = View.GONE
            setGrayed(bankLogoView)
        } else {
            paidIcon.visibility = View.GONE
            paidText.visibility = View.GONE
            deleteButton.visibility = View.GONE
            scrapeStatusView.visibility = View.VISIBLE
            // updateProgress has already hidden the other view of this pair, so only the visible
            // one is set here.
            if (connection.isScraping) {
                progressView.visibility = View.VISIBLE
            } else {
                refreshButton.visibility = View.VISIBLE
            }
            setColored(bankLogoView)
            // A null date from formatSyncDate clears the text rather than keeping a recycled row's
            // value.
            lastSyncDateView.text = formatSyncDate(connection.lastScrapeDate)
            updateStatusIcon()
        }
    }

    /**
     * Exactly one of progress and refresh is visible after this call, whatever the bound status.
     */
    fun updateProgress(isScraping: Boolean) {
        if (isScraping) {
            progressView.visibility = View.VISIBLE
            refreshButton.visibility = View.GONE
        } else {
            progressView.visibility = View.GONE
            refreshButton.visibility = View.VISIBLE
        }
    }
}
