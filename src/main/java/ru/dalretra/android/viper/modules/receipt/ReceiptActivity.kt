/*
 * Shows a receipt as a list of total, item, tag and footer rows supplied by a presenter, and
 * forwards taps and menu actions back to it. The presenter pushes rows through showReceiptItems,
 * which stores a copy and applies the update batch to the adapter. The adapter reads that stored
 * list on every bind. setViewMode swaps the main toolbar for an extra toolbar whose menu depends
 * on the mode, and handleBack turns back presses into cancels outside VIEW mode. The shared
 * interactive flag decides whether item rows are clickable and show selection backgrounds.
 * initViews must run before the adapter or progress bar is used, and initToolbar before
 * setViewMode, because they set the lateinit views.
 */
package ru.dalretra.android.viper.modules.receipt

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewholder.BaseViewHolder
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import mvp.AccountsBatchUpdater
import base.BaseActivity
import tableview.IndexPath
import tableview.UpdateBatch
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.ImageView
import ru.dalretra.android.widget.TextView

class ReceiptActivity : BaseActivity<ReceiptViewOutput>(), ReceiptView {
    private lateinit var progressBar: View
    private lateinit var extraToolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first setViewMode call, and handleBack treats null the same as VIEW.
     */
    private var viewMode: ReceiptViewMode? = null
    /**
     * Stays null until the first showReceiptItems call, and until then the adapter reports zero
     * rows.
     */
    private var items: List<ReceiptVO>? = null
    /**
     * Holds the row view just tapped while unselected, so that the next bind of that row, once it
     * is selected, plays a short highlight.
     */
    private var selectedView: View? = null
    /**
     * Amounts always get exactly two decimals, with locale grouping and half-up rounding. For
     * example, 1234.565 is shown as 1234.57 with the locale's separators.
     */
    private val numberFormat = NumberFormat.getInstance(ZenUtils.getDefaultLocale()).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
        minimumIntegerDigits = 1
        roundingMode = RoundingMode.HALF_UP
        isGroupingUsed = true
    }
    private val dateFormat: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", ZenUtils.getDefaultLocale())
    /**
     * When true, item rows take clicks and show selection backgrounds. When false, the adapter
     * clears both.
     */
    private var interactive = true

    override fun setSplitEnabled(enabled: Boolean) {
        interactive = enabled
    }

    override fun setChooseEnabled(enabled: Boolean) {
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Returns true when the press is consumed. Any mode other than VIEW becomes a cancel, while
     * null or VIEW leaves the press to default handling.
     */
    override fun handleBack(): Boolean {
        if (viewMode != null && viewMode != ReceiptViewMode.VIEW) {
            presenter.onCancelClicked()
            return true
        } else return false
    }

    override fun setEditable(editable: Boolean) {
        progressBar.visibility = View.GONE
    }

    override fun showProgress() {
        finish()
        DalreTra.getMainHandler().postDelayed({ ZenUtils.showPlainToast(ZenUtils.getString(R.string.qrCodeParser_receiptFetchError), Toast.LENGTH_SHORT) }, 500)
    }

    override fun showReceiptItems(data: List<ReceiptVO>, batch: UpdateBatch?) {
        // The list is copied, so later changes to the caller's list don't reach the adapter until
        // the next call.
        items = ArrayList(data)
        // When the activity isn't active, null is passed in place of the batch.
        AccountsBatchUpdater.applyChanges(batch?.takeIf { isActive }, adapter)
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // The view type is the SectionType ordinal, and onCreateViewHolder maps it back
            // through values(), so the two stay in step. The !! relies on getItemCount returning 0
            // while items is null.
            return items!![position].type.ordinal
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (ReceiptVO.SectionType.values()[viewType]) {
                ReceiptVO.SectionType.TOTAL -> SectionHolder(ZenUtils.inflateLayout(R.layout.receipt_list_item_total, parent))
                ReceiptVO.SectionType.ITEM -> ItemHolder(ZenUtils.inflateLayout(R.layout.receipt_list_item, parent))
                ReceiptVO.SectionType.TAG -> TagHolder(ZenUtils.inflateLayout(R.layout.receipt_list_item_tag, parent))
                ReceiptVO.SectionType.FOOTER -> BaseViewHolder(ZenUtils.inflateLayout(R.layout.receipt_list_footer, parent))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val items = items ?: return
            val item = items[position]
            // Footer rows use a plain BaseViewHolder and need no binding.
            if (item.type == ReceiptVO.SectionType.FOOTER) {
                return
            }
            // Only SectionHolder and its subclasses have the title, sum and separator views bound
            // below.
            if (holder !is SectionHolder) {
                return
            }
            if (item.type == ReceiptVO.SectionType.ITEM) {
                val itemHolder = holder as ItemHolder
                // BigDecimal != uses equals, which depends on scale, so a price of 1.00 still
                // shows the line. For example, price 2.5 with quantity 3 gives "2.50 × 3.00".
                if (item.price != BigDecimal.ONE && item.quantity > BigDecimal.ZERO) {
                    itemHolder.priceLabel.text = "${numberFormat.format(item.price)} × ${numberFormat.format(item.quantity)}"
                    itemHolder.priceLabel.visibility = View.VISIBLE
                } else {
                    itemHolder.priceLabel.visibility = View.GONE
                }
                if (interactive) {
                    // This matches only the row tapped while unselected that now comes back
                    // selected from the presenter.
                    if (selectedView == itemHolder.itemView && item.selected) {
                        // Briefly highlight the tapped row before restoring its selection background
                        selectedView = null
                        itemHolder.itemView.setBackgroundColor(ZenUtils.getResourceColor(R.color.background_primary))
                        itemHolder.itemView.postDelayed({
                            // The selection background is restored only if the holder still shows
                            // the same item object after 250 ms, since it may have been recycled
                            // or the list replaced.
                            if (this@ReceiptActivity.items?.getOrNull(itemHolder.adapterPosition) === item) {
                                itemHolder.itemView.setBackgroundResource(if (item.selected) R.drawable.state_gray_white else R.drawable.state_white_gray)
                            }
                        }, 250)
                    } else {
                        // Any other bind drops a pending highlight, so a later bind of the tapped
                        // view won't flash.
                        selectedView = null
                        itemHolder.itemView.setBackgroundResource(if (item.selected) R.drawable.state_gray_white else R.drawable.state_white_gray)
                    }
                    itemHolder.itemView.setOnClickListener { view ->
                        selectedView = if (item.selected) null else view
                        // adapterPosition is read at click time rather than the bound position, so
                        // the click reports where the row is now. The section is always 0.
                        presenter.onItemClicked(IndexPath(itemHolder.adapterPosition, 0))
                    }
                } else {
                    // Recycled holders would otherwise keep the background and listener from an
                    // interactive bind.
                    itemHolder.itemView.setBackgroundResource(0)
                    itemHolder.itemView.setOnClickListener(null)
                }
            }
            if (item.type == ReceiptVO.SectionType.TAG) {
                (holder as TagHolder).run {
                    if (item.tagIcon != null) {
                        tagImage.setImageResource(item.tagIcon!!)
                        // When tagIcon is set, tagColor must also be non-null, or the !! throws.
                        tagImage.setColorFilter(item.tagColor!!)
                        tagLabel.visibility = View.GONE
                    } else {
                        tagImage.setImageResource(0)
                        // Without a tag icon, at most the first two characters of the title are
                        // shown, for example "Food" becomes "Fo". A shorter title, including an
                        // empty one, is shown as it is.
                        tagLabel.text = if (item.title.length < 2) item.title else item.title.substring(0, 2)
                        tagLabel.visibility = View.VISIBLE
                    }
                }
            }
            if (item.type == ReceiptVO.SectionType.TOTAL) {
                // The TOTAL row puts the receipt date in the title and prefixes the sum with the
                // localized total label.
                holder.titleLabel.text = dateFormat.format(item.date)
                holder.sumLabel.text = ZenUtils.getString(R.string.receipt_total) + ": " + numberFormat.format(item.sum)
            } else {
                holder.titleLabel.text = item.title
                holder.sumLabel.text = numberFormat.format(item.sum)
            }
            // Separator is shown only between sections of different types
            holder.separator.visibility = if (position < items.size - 1 && items[position + 1].type != ReceiptVO.SectionType.FOOTER && items[position + 1].type != item.type) View.VISIBLE else View.GONE
        }
    }

    override fun setTitle(qrCode: String) {
        val builder = AlertDialog.Builder(this)
                .setMessage(qrCode)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.common_copy) { _, _ ->
                    ZenUtils.copyToClipboard(qrCode)
                }
        try {
            // Any Throwable from show() is ignored, and the dialog then does not appear.
            builder.show()
        } catch (ignore: Throwable) {
        }
    }

    override fun initViews() {
        setContentView(R.layout.receipt_activity)
        progressBar = findViewById(R.id.progress_bar)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun initToolbar() {
        super.initToolbar()
        // setViewMode uses extraToolbar, so it relies on this branch having run.
        if (toolbar != null) {
            var toolbar: Toolbar = findViewById(R.id.toolbar_extra)
            this.extraToolbar = toolbar
            // Menu items on the extra toolbar go through the same handler as the options menu.
            toolbar.setOnMenuItemClickListener {
                onOptionsItemSelected(it)
            }
            extraToolbar.setNavigationIcon(R.drawable.arrow_left)
            extraToolbar.setNavigationOnClickListener {
                presenter.onCancelClicked()
            }
        }
    }

    override fun attachPresenter(presenter: ReceiptViewOutput?) {
        // Presenters of other ReceiptViewOutput types are bound directly, while a ReceiptPresenter
        // or null goes through ReceiptRoute.
        if (presenter != null && presenter !is ReceiptPresenter) {
            bindPresenter(presenter)
        } else {
            ReceiptRoute.attach(this, presenter as? ReceiptPresenter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.receipt_info, menu)
        return true
    }

    /**
     * Each known menu id is consumed by returning true, and unknown ids fall through to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        if (item.itemId == R.id.info_item) {
            presenter.onQrCodeClicked()
            return true
        }
        if (item.itemId == R.id.choose_tag_item) {
            presenter.onChooseTagButtonClicked()
            return true
        }
        if (item.itemId == R.id.split_item) {
            presenter.onClose()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Item rows add a price line showing unit price and quantity.
     */
    private class ItemHolder(view: View) : SectionHolder(view) {
        val priceLabel: TextView = view.findViewById(R.id.price_label)
    }

    @Suppress("DEPRECATION")
    private open class SectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleLabel: TextView = view.findViewById(R.id.title_label)
        val sumLabel: TextView = view.findViewById(R.id.sum_label)
        val separator: View = view.findViewById(R.id.separator)
    }

    /**
     * Tag rows show either a tinted icon or a two-character text label in the same spot.
     */
    private class TagHolder(view: View) : SectionHolder(view) {
        val tagImage: ImageView = view.findViewById(R.id.image_view)
        val tagLabel: TextView = view.findViewById(R.id.image_label)
    }

    override fun setViewMode(viewMode: ReceiptViewMode, title: String?) {
        // The title is updated on every call, even when the mode does not change.
        toolbarTitle = title
        // Returning early avoids re-inflating the menu and replaying the toolbar animations for
        // the same mode.
        if (this.viewMode == viewMode) {
            return
        }
        this.viewMode = viewMode;
        if (viewMode != ReceiptViewMode.VIEW) {
            extraToolbar.menu.clear()
            // CHOOSE gets the tag-choosing menu, and every other non-VIEW mode gets the split
            // menu.
            extraToolbar.inflateMenu(if (viewMode == ReceiptViewMode.CHOOSE) R.menu.receipt_choose_tag else R.menu.receipt_split)
            ZenUtils.animateVisibility(toolbar, View.INVISIBLE, true)
            ZenUtils.animateVisibility(extraToolbar, View.VISIBLE, true)
        } else {
            ZenUtils.animateVisibility(toolbar, View.VISIBLE, true)
            ZenUtils.animateVisibility(extraToolbar, View.INVISIBLE, true)
        }
    }

    override fun showEmptyState() {
        DalreTra.getMainHandler().postDelayed({ ZenUtils.showPlainToast(ZenUtils.getString(R.string.receipt_splitError), Toast.LENGTH_SHORT) }, 500)
    }
}
