/*
 * Shows timeline sections as one flat RecyclerView list. rebuildItems flattens the sections into
 * items, records where each section starts, picks scrollPosition and, in one list mode, may drop
 * the future separator row. setData replaces everything at once. setDataWithChanges instead turns
 * a section-based UpdateBatch into flat row indexes through adjustIndex and passes it to
 * AccountsBatchUpdater. getItemViewType gives each row a code that onCreateViewHolder turns into a
 * holder, and onBindViewHolder binds it and attaches the listener its interface asks for.
 */
package ru.dalretra.android.presentation.view.timeline

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import rows.BankConnectionRow
import rows.FooterRow
import rows.HeaderRow
import rows.PendingOperationsRow
import listitems.DateHeaderItem
import timeline.ui.RocketSeparatorViewHolder
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import summary.SummaryHeaderHolder
import app.banner.BannerViewHolder
import pendingdiff.PendingBalanceDiffViewHolder
import java.util.UUID
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.moneyobjects.DebtViewHolder
import ru.dalretra.android.presentation.view.timeline.moneyobjects.PlannedTransactionViewHolder
import ru.dalretra.android.presentation.view.timeline.moneyobjects.ReminderTransferViewHolder
import ru.dalretra.android.presentation.view.timeline.moneyobjects.ReminderViewHolder
import ru.dalretra.android.presentation.view.timeline.moneyobjects.TransactionViewHolder
import ru.dalretra.android.presentation.view.timeline.moneyobjects.TransferViewHolder
import ru.dalretra.mobile.domain.interactor.timeline.TimelineRowVO
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.domain.service.transactions.TransactionListMode
import ru.dalretra.mobile.domain.service.transactions.model.TimelineItemType
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowValue
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem as TimelineTransferItem
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification
import ru.dalretra.mobile.domain.service.transactions.notifications.banner.BannerNotification
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate
import mvp.AccountsBatchUpdater
import tableview.IndexPath
import tableview.UpdateBatch
import timelineviews.BankConnectionViewHolder
import timeline.ui.TimelineDateHeader
import timelineviews.TimelineFooterViewHolder
import timeline.ui.NewTransactionsHeaderViewHolder as TimelineHeaderViewHolder
import timeline.ui.TimelineSummaryViewHolder

class TimelineAdapter(
        private val itemActionListener: NotificationActionListener,
        private val listener: TimelineItemListener? = null,
        private val pendingDiffListener: PendingBalanceDiffListener? = null,
        private val actionHolderListener: TimelineActionListener? = null
) : RecyclerView.Adapter<TimelineViewHolder>() {

    companion object {
        /**
         * Mode that setData falls back to when given none, and the mode in effect before any data
         * arrives.
         */
        private val defaultListMode: TransactionListMode = TransactionListMode.Empty
    }

    /**
     * Decides how rebuildItems picks scrollPosition and whether the future separator is dropped.
     */
    private var listMode = defaultListMode

    /**
     * The rows actually displayed: all sections flattened in order, minus the future separator
     * when it was dropped.
     */
    private val items: MutableList<TimelineRowVO> = mutableListOf()
    /**
     * Flat index the future separator held before rebuildItems removed it, or null when nothing
     * was removed; adjustIndex moves later positions up by one.
     */
    private var separatorIndex: Int? = null
    /** Where each section's rows begin in the flattened rows (before the separator is dropped), and their end last. */
    private var sectionStarts: List<Int> = listOf(0)

    /**
     * Row index to scroll to after a rebuild, or -1 or -2 when no target row was found: -1 if the
     * last row is dated on or before the start of today, -2 otherwise.
     */
    var scrollPosition: Int = -1
        private set

    /**
     * Copied onto each holder just before it binds, so a change reaches only rows bound
     * afterwards; setting it triggers no notify.
     */
    var showCurrencies = true

    init {
        // Ids come from getItemId, so every row must be able to produce one there.
        setHasStableIds(true)
    }

    fun setData(
            data: List<TimelineSectionVO>,
            listMode: TransactionListMode = defaultListMode
    ) {
        // An omitted mode resets to Empty here, whereas setDataWithChanges keeps the current mode
        // when given null.
        this.listMode = listMode
        rebuildItems(data)
        notifyDataSetChanged()
    }

    fun setDataWithChanges(
            data: List<TimelineSectionVO>,
            batch: UpdateBatch,
            listMode: TransactionListMode? = null
    ) {
        listMode?.let { this.listMode = it }
        // With no sections, every current row is reported removed; itemCount is read before items
        // is cleared, so the range covers all old rows. sectionStarts, separatorIndex and
        // scrollPosition keep their previous values.
        if (data.isEmpty()) {
            notifyItemRangeRemoved(0, itemCount)
            items.clear()
            return
        }
        // Saved before rebuildItems overwrites them, because deleted paths refer to the layout
        // from before this change.
        val oldStarts = sectionStarts
        val oldSeparator = separatorIndex
        rebuildItems(data)
        // A removed or inserted section stands for all of its rows, before or after the change.
        fun rows(paths: List<IndexPath>?, sections: List<Int>?, starts: List<Int>) =
                paths.orEmpty() + sections.orEmpty().flatMap { section -> (0 until starts[section + 1] - starts[section]).map { IndexPath(it, section) } }
        // Example: deletedSections [1] with old starts [0, 3, 5] expands to rows 0 and 1 of
        // section 1, which become flat indexes 3 and 4 when no separator had been dropped.
        AccountsBatchUpdater.applyChanges(
                UpdateBatch().apply {
                    animated = batch.animated
                    reloadAll = batch.reloadAll
                    scrollToTop = batch.scrollToTop
                    keepPosition = batch.keepPosition
                    // The batch paths point into the sections with the separator still present:
                    // removals into the old ones, the rest into the new ones. Each becomes a flat
                    // index of items.
                    deleted = rows(batch.deleted, batch.deletedSections, oldStarts).mapTo(mutableListOf()) { IndexPath(adjustIndex(it.row, it.section, oldStarts, oldSeparator), 0) }
                    // Uses the new starts and separator, so it must run after rebuildItems;
                    // orEmpty makes deleted and inserted lists even when the batch gives none.
                    inserted = rows(batch.inserted, batch.insertedSections, sectionStarts).mapTo(mutableListOf()) { IndexPath(adjustIndex(it.row, it.section), 0) }
                    // Updated and moved stay null when the batch has none, and both are mapped
                    // against the new layout.
                    updated = batch.updated?.mapTo(mutableListOf()) { IndexPath(adjustIndex(it.row, it.section), 0) }
                    // Only row and section are rewritten; copy keeps any other field of each moved
                    // entry.
                    moved = batch.moved?.mapTo(mutableListOf()) { it.copy(row = adjustIndex(it.row, it.section), section = 0) }
                },
                this
        )
    }

    private fun rebuildItems(sections: List<TimelineSectionVO>) {
        // Start of today; in Empty mode, rows dated on or before it are candidates for the scroll
        // target.
        val today = DateUtils2.startOfDay(date = PlatformDate())
        items.clear()
        separatorIndex = null
        // Section sizes 3 and 2 give [0, 3, 5], the last entry being the total row count.
        sectionStarts = sections.runningFold(0) { start, section -> start + section.rows.size }
        val allRows = sections
                .map { it.rows }
                .flatten()
                .toMutableList()
        when {
            allRows.isEmpty() -> {
                scrollPosition = 0
            }
            listMode != TransactionListMode.Default -> {
                // Empty mode scrolls to the first HEADER row, or failing that to the first row
                // dated today or earlier.
                if (listMode == TransactionListMode.Empty) {
                    var index = allRows.indexOfFirst { it.value.type == TimelineRowValue.RowType.HEADER }
                    if (index < 0)
                        index = allRows.indexOfFirst { it.value.date <= today }
                    scrollPosition = if (index < 0) {
                        if (allRows.last().value.date <= DateUtils2.startOfDay(date = PlatformDate())) -1 else -2
                    } else {
                        index
                    }

                } else {
                    // The other non-default modes look for the FUTURE_SEPARATOR row instead.
                    var index = allRows.indexOfFirst { it.value.type == TimelineRowValue.RowType.FUTURE_SEPARATOR }
                    scrollPosition = when {
                        index < 0 -> if (allRows.last().value.date <= DateUtils2.startOfDay(date = PlatformDate())) -1 else -2
                        // Rows dated from tomorrow on exist, so the separator stays and the target
                        // is the row just after it.
                        hasUpcomingTransactions(sections) -> index + 1
                        else -> {
                            // With no upcoming rows, the separator is removed and its old index
                            // kept, so the row that followed it now sits at index and becomes the
                            // target. Example: a separator at 4 among 10 rows leaves 9 items and
                            // scrollPosition 4.
                            separatorIndex = index
                            allRows.removeAt(index)
                            index
                        }
                    }
                }
            }
            else -> {
                // Default mode always starts at the top.
                scrollPosition = 0
            }
        }
        items.addAll(allRows)
    }

    /**
     * Only TRANSACTION and REMINDER_MARKER rows can get a sticky header; any other row, or an
     * index outside items, gives null.
     */
    fun getStickyViewAt(position: Int): View? = when {
        position < 0 || position >= items.size -> null
        items[position].value.type == TimelineRowValue.RowType.TRANSACTION
                || items[position].value.type == TimelineRowValue.RowType.REMINDER_MARKER -> makeStickyView(position, position - 1)
        else -> null
    }

    /**
     * No header is made when the row above is also a transaction or reminder dated no later than
     * this one; otherwise a fresh date header view is built. Example: row 0 always gets one, and a
     * transaction dated the same day as the transaction just above gets null.
     */
    private fun makeStickyView(position: Int, previous: Int): View? = when {
        previous >= 0
                && (items[previous].value.type == TimelineRowValue.RowType.TRANSACTION
                        || items[previous].value.type == TimelineRowValue.RowType.REMINDER_MARKER)
                && items[previous].value.date <= items[position].value.date -> null
        else -> TimelineDateHeader.createView(items[position].value.date)
    }

    // A section's row goes to its place in the flattened rows; places after the removed future
    // separator move up by one.
    private fun adjustIndex(row: Int, section: Int, starts: List<Int> = sectionStarts, separator: Int? = separatorIndex): Int {
        // starts[section] throws when the section lies past the layout's last section. Example:
        // with starts [0, 3, 5], row 1 of section 1 gives 4.
        val position = starts[section] + row
        return when {
            separator == null -> position
            // Only positions strictly after the separator move up; a position equal to it is
            // returned unchanged.
            position > separator -> position - 1
            else -> position
        }
    }

    /**
     * Maps against the current layout, so it reflects the latest rebuild.
     */
    fun getPosition(path: IndexPath): Int? = adjustIndex(path.row, path.section)

    /**
     * Unlike getStickyViewAt, every transaction or reminder row gets a header here, whatever the
     * row above it, painted with the primary background colour.
     */
    fun getFloatingView(position: Int): View? = when {
        position < 0 || position >= items.size -> null
        items[position].value.type == TimelineRowValue.RowType.TRANSACTION
                || items[position].value.type == TimelineRowValue.RowType.REMINDER_MARKER ->
                    TimelineDateHeader.createView(items[position].value.date).apply {
                        setBackgroundColor(ContextCompat.getColor(context, R.color.background_primary))
                    }
        else -> null
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        holder.showCurrencies = showCurrencies
        holder.bind(items[position].data)
        // The first matching interface wins, so a holder that implements several gets only one
        // listener. The notification and action listeners are unwrapped with !!, so the adapter
        // must be built with them if such holders appear.
        when (holder) {
            is NotificationActionHolder -> holder.setActionHandler(itemActionListener)
            is TimelineNotificationHolder -> holder.setNotificationListener(pendingDiffListener!!)
            is TimelineListenerSource -> holder.setListener(listener)
            is TimelineActionHolder -> holder.setActionListener(actionHolderListener!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
        // The codes must match those returned by getItemViewType; an unknown code throws.
        return when (viewType) {
            10010 -> TransactionViewHolder.create(parent)
            10000 -> PlannedTransactionViewHolder.create(parent)
            10011 -> TransferViewHolder.Factory.create(parent)
            10001 -> ReminderTransferViewHolder.Factory.create(parent)
            10002 -> ReminderViewHolder.Factory.create(parent)
            10012 -> DebtViewHolder.create(parent)
            -2 -> TimelineHeaderViewHolder.create(parent)
            -100 -> TimelineFooterViewHolder.create(parent)
            201 -> BannerViewHolder.create(parent)
            -3 -> PendingBalanceDiffViewHolder.create(parent)
            -300 -> TimelineSummaryViewHolder.create(parent)
            -800 -> BankConnectionViewHolder.create(parent)
            10034 -> RocketSeparatorViewHolder.create(parent)
            // Date headers use a full-width, wrap-height FrameLayout whose only child is replaced
            // by a freshly created header on every bind; the item must be a DateHeaderItem.
            10033 -> object : TimelineViewHolder(FrameLayout(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }) {
                override fun bind(item: TimelineRowBuilder) {
                    (itemView as ViewGroup).run { removeAllViews(); addView(TimelineDateHeader.createView((item as DateHeaderItem).date)) }
                }
            }
            else -> throw RuntimeException("Unknown view type: $viewType")
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Fixed rows use their data's type code as id, so two rows of the same type share one. Every
     * other row's data must be a TimelineTransaction with an id in UUID form, whose high 64 bits
     * become the id; a cast or parse failure throws.
     */
    override fun getItemId(position: Int): Long = when (items[position].value.type) {
        TimelineRowValue.RowType.HEADER,
        TimelineRowValue.RowType.FOOTER,
        TimelineRowValue.RowType.BANNER,
        TimelineRowValue.RowType.FUTURE_SEPARATOR -> items[position].data.type.toLong()
        TimelineRowValue.RowType.NOTIFICATION -> items[position].data.type.toLong()
        else -> UUID.fromString((items[position].data as TimelineTransaction).id).mostSignificantBits
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position].data
        return when {
            TimelineItemType.isEqual(item.type, OperationMoneyObjects.typeCode()) ->
                10010
            // A transfer with both accounts set is drawn by the transaction holder (10010); one
            // missing either account uses the transfer holder (10011).
            TimelineItemType.isEqual(item.type, TimelineTransferItem.typeCode()) ->
                if ((item as TimelineTransferItem).outcomeAccount != null && item.incomeAccount != null)
                    10010
                else
                    10011
            TimelineItemType.isEqual(item.type, TimelineDebtItem.typeCode()) ->
                10012
            TimelineItemType.isEqual(item.type, TimelinePlannedTransactionItem.typeCode()) ->
                10000
            TimelineItemType.isEqual(item.type, TimelinePlannedTransferItem.typeCode()) ->
                10001
            TimelineItemType.isEqual(item.type, TimelinePlannedDebtItem.typeCode()) ->
                10002
            TimelineItemType.isEqual(item.type, BankConnectionRow.typeCode()) ->
                -800
            TimelineItemType.isEqual(item.type, BannerNotification.typeCode()) ->
                201
            TimelineItemType.isEqual(item.type, FooterRow.typeCode()) ->
                -100
            TimelineItemType.isEqual(item.type, HeaderRow.typeCode()) ->
                -2
            TimelineItemType.isEqual(item.type, SummaryHeaderHolder.typeCode()) ->
                -300
            TimelineItemType.isEqual(item.type, PendingBalanceDiffNotification.typeCode()) ->
                -3
            TimelineItemType.isEqual(item.type, PendingOperationsRow.typeCode()) ->
                10034
            TimelineItemType.isEqual(item.type, DateHeaderItem.typeCode()) ->
                10033
            else -> TODO(TimelineItemType.describe(items[position].data.type))
        }
    }

}
