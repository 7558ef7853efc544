/*
 * Drives the receipt screen. It loads a receipt, either passed in or parsed from qrCode through
 * the interactor, and flattens it into ReceiptVO rows. It lets the user select item rows and
 * assign their sum to tags chosen through the router. Once built, the rows start with the TOTAL
 * row, then any TAG rows, then ITEM rows and an optional FOOTER. The click handlers share
 * viewMode, selectedSum and selectedCount with updateViewMode, which clears the selection totals
 * whenever the mode leaves CHOOSE. onClose hands the TAG rows to onSave.
 */
package ru.dalretra.android.viper.modules.receipt

import android.os.Bundle
import java.math.BigDecimal
import tableview.IndexPath
import tableview.UpdateBatch
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.android.viper.modules.qrcodeparser.QrCodeParserInteractorInput
import viper.BasePresenter

class ReceiptPresenter : BasePresenter(), ReceiptViewOutput {
    /**
     * Called with the receipt only when it had to be parsed from qrCode in onCreate, before the
     * rows are built.
     */
    var onReceiptLoaded: ((TransactionReceipt) -> Unit)? = null
    lateinit var qrCode: String
    lateinit var receipt: TransactionReceipt
    /**
     * Row for the receipt's own tag. rebuildSections sets its sum to the whole receipt sum, and
     * onTagChosen moves selected amounts out of it into other tag rows.
     */
    lateinit var tag: ReceiptVO
    var onSave: ((TransactionReceipt, List<ReceiptVO>) -> Unit)? = null
    /**
     * When false, items cannot be selected and no FOOTER row is added.
     */
    var footerEnabled = true
    /**
     * Null until the first updateViewMode call, so that first call always notifies the view.
     */
    private var viewMode: ReceiptViewMode? = null
    private var sections = arrayListOf<ReceiptVO>()
    private var selectedSum = BigDecimal.ZERO
    private var selectedCount = 0

    /**
     * Index 0 is the TOTAL row, so a split exists exactly when the row right after it is a TAG.
     */
    private val hasTagSection get() = sections.size > 1 && sections[1].type == ReceiptVO.SectionType.TAG

    /**
     * The router returns the chosen Tag through the callback, which applies it to the current
     * selection.
     */
    override fun onChooseTagButtonClicked() {
        (router as ReceiptCallback).onReceiptSelected { onTagChosen(it) }
    }

    override fun onCancelClicked() {
        // SPLIT cancels every tag assignment by rebuilding the rows from the receipt. Any other
        // non-VIEW mode only clears the current selection.
        if (viewMode != null && viewMode != ReceiptViewMode.VIEW) {
            when (viewMode) {
                ReceiptViewMode.SPLIT -> rebuildSections(true)
                else -> {
                    val u = UpdateBatch()
                    u.updated = arrayListOf()
                    sections.forEachIndexed { index, item ->
                        if (item.selected) {
                            item.selected = false
                            // Each deselected row is reported, so the view redraws just those
                            // rows.
                            u.updated?.add(IndexPath(index, 0))
                        }
                    }
                    // Leaving CHOOSE also zeroes selectedSum and selectedCount inside
                    // updateViewMode.
                    if (hasTagSection) {
                        updateViewMode(ReceiptViewMode.SPLIT)
                    } else {
                        updateViewMode(ReceiptViewMode.VIEW)
                    }
                    (view as ReceiptView?)?.showReceiptItems(sections, u)
                }
            }
        }
    }

    override fun onQrCodeClicked() {
        (view as ReceiptView?)?.setTitle(qrCode)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        (view as ReceiptView?)?.setSplitEnabled(footerEnabled)
        // A receipt that was passed in and is already processed is shown directly; otherwise it is
        // parsed from qrCode.
        if (::receipt.isInitialized && receipt.processed) {
            rebuildSections(false)
        } else {
            (view as ReceiptView?)?.setChooseEnabled(true)
            (interactor as QrCodeParserInteractorInput).parseQrCode(qrCode, true).subscribe({
                if (it.processed) {
                    // The callback runs before receipt is assigned and before the rows are
                    // rebuilt.
                    onReceiptLoaded?.invoke(it)
                    receipt = it
                    rebuildSections(false)
                } else {
                    // An unprocessed result is handled the same way as a failed parse.
                    handleLoadError()
                }
            }, { handleLoadError() })
        }
    }

    override fun onClose() {
        // Nothing is saved unless onSave is set and at least one tag row exists.
        onSave?.let {
            if (hasTagSection) {
                // A null id in the first tag row keeps the screen open with the empty state
                // instead of saving. Otherwise every TAG row goes to onSave and the screen is
                // dismissed.
                if (sections[1].id == null) {
                    (view as ReceiptView?)?.showEmptyState()
                } else {
                    it(receipt, sections.filter { section -> section.type == ReceiptVO.SectionType.TAG })
                    (router as ReceiptCallback).onDismiss()
                }
            }
        }
    }

    override fun onItemClicked(indexPath: IndexPath) {
        // indexPath.row indexes the flat sections list directly.
        val section = sections[indexPath.row]
        if (section.type == ReceiptVO.SectionType.ITEM && footerEnabled) {
            section.selected = !section.selected
            if (section.selected) {
                // For example, selecting items of 120 and 80 gives selectedSum 200 and
                // selectedCount 2. Deselecting the 80 item then leaves 120 and 1.
                selectedSum += section.sum
                ++selectedCount
                updateViewMode(ReceiptViewMode.CHOOSE)
            } else {
                selectedSum -= section.sum
                --selectedCount
                // The last deselection leaves CHOOSE, and updateViewMode then resets the sum and
                // count to zero.
                if (selectedCount == 0) {
                    if (hasTagSection) {
                        updateViewMode(ReceiptViewMode.SPLIT)
                    } else {
                        updateViewMode(ReceiptViewMode.VIEW)
                    }
                } else {
                    updateViewMode(ReceiptViewMode.CHOOSE)
                }
            }
            val u = UpdateBatch()
            u.updated = arrayListOf(indexPath)
            (view as ReceiptView?)?.showReceiptItems(sections, u)
        }
    }

    private fun handleLoadError() {
        (view as ReceiptView?)?.setEditable(true)
        (view as ReceiptView?)?.showProgress()
    }

    /**
     * Assigns the selected items' sum to tag by rebuilding the rows into newSections, recording
     * inserted, updated and deleted paths for the view. At the first ITEM or FOOTER row, it
     * inserts this.tag if no tag row exists yet, then adds a row for tag carrying selectedSum and
     * takes that sum out of this.tag. Example: with a total of 1000, selecting 300 and choosing X
     * gives TOTAL, this.tag 700, X 300. Selecting the remaining 700 and choosing Y drops this.tag
     * to 0 and removes it, leaving X 300 and Y 700.
     */
    private fun onTagChosen(tag: Tag) {
        val u = UpdateBatch()
        u.inserted = arrayListOf()
        u.updated = arrayListOf()
        u.deleted = arrayListOf()
        // Set once tag is accounted for, whether by a new row, an existing matching row, or tag
        // being this.tag itself, so no second row is created.
        var isTagSelected = false
        val newSections = arrayListOf<ReceiptVO>()
        sections.forEachIndexed { index, section ->
            if (!isTagSelected && (section.type == ReceiptVO.SectionType.ITEM || section.type == ReceiptVO.SectionType.FOOTER)) {
                val hadTagSection = hasTagSection
                var newTagIndex = index
                if (!hadTagSection) {
                    newSections.add(this.tag)
                    u.inserted?.add(IndexPath(index, 0))
                    // Choosing the receipt's own tag needs no new row. The selected items are
                    // simply dropped and stay counted in this.tag.
                    if (this.tag.id == tag.id) {
                        isTagSelected = true
                    }
                    newTagIndex = index + 1
                }
                if (!isTagSelected) { // tag is not inserted yet
                    val newTag = ReceiptVO().apply {
                        type = ReceiptVO.SectionType.TAG
                        title = tag.title
                        id = tag.id
                        tagIcon = Tag.getIconResId(tag.icon)
                        tagColor = Tag.getIconColor(tag.color)
                        sum = selectedSum
                    }
                    this.tag.sum -= selectedSum
                    // this.tag is removed when it sits at position 1 with a non-positive sum, or
                    // when ZenUtils.isNonZero reports its sum as zero. newTagIndex shifts back by
                    // one to match.
                    if (newSections[1] == this.tag && this.tag.sum.signum() <= 0 || !ZenUtils.isNonZero(this.tag.sum)) {
                        newSections.removeAt(1)
                        u.deleted?.add(IndexPath(1, 0))
                        --newTagIndex
                    } else {
                        u.updated?.add(IndexPath(1, 0))
                    }
                    // When tag rows already existed, the row just before this position is also
                    // marked updated.
                    if (hadTagSection && newSections.lastOrNull()?.type == ReceiptVO.SectionType.TAG) {
                        u.updated?.add(IndexPath(index - 1, 0))
                    }
                    newSections.add(newTag)
                    u.inserted?.add(IndexPath(newTagIndex, 0))
                    isTagSelected = true
                }
            }
            // selected items and a footer that no longer follows an item are dropped
            if (!section.selected && !(section.type == ReceiptVO.SectionType.FOOTER && newSections.lastOrNull()?.type != ReceiptVO.SectionType.ITEM)) {
                // Tag rows come before item rows, so an existing row for tag is met here before
                // the insertion branch. It absorbs selectedSum, which leaves this.tag. For
                // example, X at 300 with 200 more selected becomes X 500, and this.tag drops by
                // 200.
                if (section.type == ReceiptVO.SectionType.TAG && section.id == tag.id) {
                    if (section.id != this.tag.id) {
                        section.sum += selectedSum
                        this.tag.sum -= selectedSum
                        u.updated?.add(IndexPath(index, 0))
                        if (newSections[1] == this.tag && this.tag.sum.signum() <= 0 || !ZenUtils.isNonZero(this.tag.sum)) {
                            newSections.removeAt(1)
                            u.deleted?.add(IndexPath(1, 0))
                        }
                    }
                    isTagSelected = true
                }
                newSections.add(section)
            } else {
                u.deleted?.add(IndexPath(index, 0))
            }
        }
        // Switching to SPLIT also clears the selection totals, since they now live in the tag
        // rows.
        sections = newSections
        updateViewMode(ReceiptViewMode.SPLIT)
        (view as ReceiptView?)?.showReceiptItems(sections, u)
    }

    private fun updateViewMode(mode: ReceiptViewMode) {
        // The view is told only on an actual change. Only VIEW mode passes a title, which is the
        // TOTAL row's comment.
        if (viewMode == null || viewMode != mode) {
            viewMode = mode
            (view as ReceiptView?)?.setViewMode(viewMode!!, if (viewMode == ReceiptViewMode.VIEW) sections[0].title else null)
            // Any mode but CHOOSE discards the running selection totals.
            if (viewMode != ReceiptViewMode.CHOOSE) {
                selectedSum = BigDecimal.ZERO
                selectedCount = 0
            }
        }
        viewMode = mode
    }

    /**
     * Rebuilds the rows from receipt, discarding tag splits and selections; receipt, its items and
     * tag must all be set. With animated true the view reloads everything with animation;
     * otherwise it gets no batch.
     */
    private fun rebuildSections(animated: Boolean) {
        val total = ReceiptVO().apply {
            type = ReceiptVO.SectionType.TOTAL
            title = receipt.comment ?: ""
            sum = receipt.sum
            date = receipt.date
        }
        sections = arrayListOf()
        sections.add(total)
        receipt.items!!.forEach {
            sections.add(ReceiptVO().apply {
                type = ReceiptVO.SectionType.ITEM
                title = it.name
                sum = it.sum
                price = it.price
                quantity = it.quantity
            })
        }
        if (footerEnabled) {
            sections.add(ReceiptVO().apply {
                type = ReceiptVO.SectionType.FOOTER
            })
        }
        val u = if (animated) {
            UpdateBatch().apply {
                reloadAll = true
                this.animated = true
            }
        } else {
            null
        }
        // this.tag starts out owning the whole receipt sum before any split.
        tag.sum = receipt.sum
        updateViewMode(ReceiptViewMode.VIEW)
        (view as ReceiptView?)?.setEditable(true)
        (view as ReceiptView?)?.showReceiptItems(sections, u)
    }
}
