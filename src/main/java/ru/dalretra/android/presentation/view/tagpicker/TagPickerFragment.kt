/*
 * Shows a tag picker either for a set of transactions or for a filter selection. It hands user
 * actions to an injected presenter and draws what the presenter pushes back through the
 * TagPickerView callbacks. onCreate reads the arguments written by one of the two factories and
 * starts the presenter in the matching mode. A horizontal strip of chosen tags (multiple choice
 * only) sits above a vertical list of groups; selectedIndex, lastSelectedIndex and hasSelection
 * track the opened row. The result goes to a data listener, to a parent bottom sheet, or to a
 * plain back press, whichever onAttach found.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import inject.PresenterProvider
import plugins.AnalyticsTracker
import app.binding2.TagPickerBinding
import tableview.UpdateBatch
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.TagPickerSubcomponent
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerPresenter2
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerView

class TagPickerFragment : BaseZenFragment(), TagPickerView {

    lateinit var presenter: TagPickerPresenter2

    @Inject
    lateinit var presenterProvider: PresenterProvider<TagPickerPresenter2>

    @Inject
    lateinit var dependencyProvider: AnalyticsTracker

    private lateinit var smoothScroller: RecyclerView.SmoothScroller
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Row that was current before the latest groups update; showGroupedTags redraws it and then
     * moves it forward.
     */
    private var lastSelectedIndex: Int = 0
    /**
     * Group row the user last opened; set to -1 after a tap in the chosen-tags strip, and can also
     * be set from outside through setSelectedIndex.
     */
    private var selectedIndex: Int = 0
    private var listener: TagPickerDataListener? = null
    private var bottomDialog: TagPickerCallback? = null

    private var transactionIds: Array<String>? = null
    private var selectedTagIds: Array<String>? = null
    private var multipleChoice: Boolean = true
    private var showTitle: Boolean = true
    private var isTransactionTypeOutcome: Boolean = true

    private val groupsAdapter =
        ShortTagAdapter(object :
            ShortTagAdapter.ShortTagListener {
            override fun onTagClick(tag: TagPickerItem.Tag) {
                presenter.onTagToggled(tag, true)
                // With -1, the next showGroupedTags passes -1 to setTagsAt and to
                // notifyItemChanged.
                selectedIndex = -1
            }
        })

    private val tagsAdapter =
        TagPickerAdapter(object :
            TagPickerAdapter.TagPickerListener {
            override fun onTagClicked(tag: TagPickerItem.TagGroup, index: Int) {
                presenter.onSelectionChanged(tag)
                // showGroupedTags uses this index to place the group's tags and to choose which
                // rows to redraw.
                selectedIndex = index
            }

            override fun onTagGroupSelected(tag: TagPickerItem.Tag) {
                presenter.onTagRemoved(tag)
            }

            override fun onGroupSelected(name: String?) {
                openTagEditor(name)
            }
        })
    /**
     * True once a groups update contained tags; the first such update scrolls, and later ones only
     * redraw nearby rows.
     */
    private var hasSelection: Boolean = false

    private var binding: TagPickerBinding? = null
    /**
     * Id of a tag created in the editor, read from the result intent and passed to the presenter
     * as a search term.
     */
    private var newCategoryId: String = ""

    /**
     * Delivers the final choice. A data listener gets the ids, which requires every item to be a
     * Tag; otherwise the parent bottom sheet is asked to confirm, and if neither exists the
     * activity handles a back press.
     */
    override fun showSelectedTags(selectedTags: List<TagPickerItem>) {
        listener?.let {
            it.onDataLoaded(selectedTags.map { tag -> (tag as TagPickerItem.Tag).id })
        } ?: run {
            bottomDialog?.let {
                it.onConfirm()
            } ?: run {
                activity?.onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 7500 is REQUEST_CREATE_CATEGORY, the code openTagEditor starts the editor with; other
        // codes go to the base class.
        if (requestCode == 7500) {
            if (resultCode == Activity.RESULT_OK) {
                newCategoryId = data?.getStringExtra(
                    "new_category_id"
                ).toString()
                selectNewCategory()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The checks run in this order and only the first match is kept: a parent
        // TagPickerCallback wins, so inside the bottom sheet no listener is set and
        // showSelectedTags ends in onConfirm.
        if (parentFragment is TagPickerCallback) {
            bottomDialog = parentFragment as TagPickerCallback
        } else if (context is TagPickerDataListener) {
            listener = context
        } else if (parentFragment is TagPickerDataListener) {
            listener = parentFragment as TagPickerDataListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        DalreTra.getAppComponent().createAccountListScreen(
            TagPickerSubcomponent(this, lifecycleScope)
        ).inject(this)
        presenter = presenterProvider.get()
        // Flags missing from the bundle fall back to true, and selected tags fall back to an empty
        // array, so selectedTagIds is not null below.
        transactionIds = arguments?.getStringArray(ARGS_TRANSACTIONS)
        multipleChoice = arguments?.getBoolean(ARGS_MULTIPLE_CHOICE, true) ?: true
        selectedTagIds = arguments?.getStringArray(ARGS_SELECTED_TAGS) ?: arrayOf()
        showTitle = arguments?.getBoolean(ARGS_SHOW_TITLE, true) ?: true
        isTransactionTypeOutcome = arguments?.getBoolean(ARGS_TRANSACTION_IS_OUTCOME, true) ?: true
        val showIncome = arguments?.getBoolean(ARGS_SHOW_INCOME, true) ?: true
        val showOutcome = arguments?.getBoolean(ARGS_SHOW_OUTCOME, true) ?: true
        // Transaction ids, written only by newInstanceForTransactions, select the transaction
        // mode; otherwise the filter values from newInstanceWithSelectedTags drive the presenter.
        if (transactionIds != null) {
            presenter.onTagsSelected(transactionIds!!)
        } else {
            presenter.onFiltersChanged(
                multipleChoice,
                selectedTagIds!!,
                showIncome,
                showOutcome
            )
        }
    }

    override fun showRecentTags(tags: List<TagPickerItem>) {
        tagsAdapter.setTags(tags)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TagPickerBinding.inflate(inflater, container, false)
        // The title mode gives the container the sheet background and shows the title and the back
        // icon.
        if (showTitle) {
            binding?.container?.background =
            context?.let {
                ContextCompat.getDrawable(
                it,
                R.drawable.background_bottom_sheet_dialog
                )
            }
            binding?.titleText?.visibility = View.VISIBLE
            binding?.backIcon?.visibility = View.VISIBLE
        } else {
            binding?.titleText?.visibility = View.GONE
            binding?.backIcon?.visibility = View.GONE
        }
        // The back icon closes the picker the same way as the fallback in showSelectedTags,
        // without delivering any data.
        binding?.backIcon?.setOnClickListener {
            bottomDialog?.let {
                it.onConfirm()
            } ?: run {
                activity?.onBackPressed()
            }
        }
        // Multiple choice shows the horizontal chosen-tags strip and a select button that triggers
        // the presenter's add action; single choice shows only a done button that applies the
        // choice.
        if (multipleChoice) {
            binding?.selectedLayout?.visibility = View.VISIBLE
            binding?.doneButton?.visibility = View.GONE
            binding?.selectButton?.visibility = View.VISIBLE
            binding?.selectedList?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding?.selectedList?.adapter = groupsAdapter
            // Keeps horizontal drags in the strip from being taken by the enclosing scrolling
            // parent.
            binding?.selectedList?.addOnItemTouchListener(TagPickerTouchListener())
            binding?.selectButton?.setOnClickListener { presenter.onAddTag() }
        } else {
            binding?.selectedLayout?.visibility = View.GONE
            binding?.selectButton?.visibility = View.GONE
            binding?.doneButton?.visibility = View.VISIBLE
            binding?.doneButton?.setOnClickListener { presenter.onApply() }
        }
        val displayMetrics = inflater.context.resources.displayMetrics
        // The column count fits 90dp cells into the screen width; for example, 1080 px at 3x
        // density gives 1080 / 270 = 4.
        tagsAdapter.setColumns(displayMetrics.widthPixels / ZenUtils.dpToPx(90f))
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_END
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                val tagsList = this@TagPickerFragment.binding?.tagsList
                    ?: return super.calculateSpeedPerPixel(displayMetrics)
                // The speed is in milliseconds per pixel, so scrolling across the whole list range
                // takes about 600 ms; a 3000 px range gives 0.2 ms per pixel.
                return 600f / tagsList.computeVerticalScrollRange()
            }
        }
        layoutManager = LinearLayoutManager(context)
        binding?.tagsList?.layoutManager = layoutManager
        binding?.tagsList?.adapter = tagsAdapter
        return binding?.root
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cleared so the delayed scroll can detect a destroyed view; requireBinding throws after
        // this.
        binding = null
        super.onDestroyView()
    }

    /**
     * Tells any data listener that the selection is dropped, then returns false so the host goes
     * on with its own back handling.
     */
    override fun isBackHandled(): Boolean {
        listener?.let { it.onDataCleared() }
        return false
    }

    /**
     * Only Tag items reach the strip; with multiple choice an empty list makes the strip
     * INVISIBLE, so it keeps its space in the layout.
     */
    override fun showTags(tags: List<TagPickerItem>) {
        groupsAdapter.setTags(tags.filterIsInstance<TagPickerItem.Tag>().toMutableList())
        if (multipleChoice) {
            if (tags.isEmpty()) {
                requireBinding().selectedLayout.visibility = View.INVISIBLE
            } else {
                requireBinding().selectedLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Redraws the groups list around selectedIndex. For example, with last 2, selected 5,
     * hasSelection true and Tag items present, rows 4, 5 and 2 are redrawn and last becomes 5.
     * With hasSelection false, the list scrolls toward row 5 instead of redrawing row 4.
     */
    override fun showGroupedTags(groups: List<TagPickerItem>, updates: UpdateBatch) {
        tagsAdapter.setTagsAt(groups, selectedIndex)
        val selectedTags = groups.mapNotNull { it as? TagPickerItem.Tag }
        if (selectedTags.isNotEmpty()) {
            if (hasSelection) {
                if (lastSelectedIndex < selectedIndex) {
                    tagsAdapter.notifyItemChanged(selectedIndex - 1)
                }
            } else {
                scrollToPosition(selectedIndex)
            }
            hasSelection = true
        } else {
            hasSelection = false
        }
        tagsAdapter.notifyItemChanged(selectedIndex)
        tagsAdapter.notifyItemChanged(lastSelectedIndex)
        lastSelectedIndex = selectedIndex
    }

    override fun showFilteredTags(tags: List<TagPickerItem>, updates: UpdateBatch) {
        // Uses the same visibility rule as showTags, but the strip receives the update batch along
        // with the tags.
        groupsAdapter.setTagsWithBatch(tags.filterIsInstance<TagPickerItem.Tag>(), updates)
        if (multipleChoice) {
            if (tags.isEmpty()) {
                requireBinding().selectedLayout.visibility = View.INVISIBLE
            } else {
                requireBinding().selectedLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun showNoTags() {
        view?.let {
            val snackBar = Snackbar.make(
                binding!!.container,
                R.string.tagPicker_noTagPicked,
                Snackbar.LENGTH_SHORT
            )
            snackBar.show()
        }
    }

    fun selectNewCategory() {
        presenter.onSearchChanged(newCategoryId)
    }

    /**
     * The new tag's income and outcome flags follow the transaction type; the editor's result
     * comes back to onActivityResult under REQUEST_CREATE_CATEGORY.
     */
    private fun openTagEditor(title: String?) {
        val tag = Tag()
        tag.showIncome = !isTransactionTypeOutcome
        tag.showOutcome = isTransactionTypeOutcome
        tag.title = title
        startActivityForResult(
            EditActivity.createIntentForTable(activity, tag, Tag::class.java),
            REQUEST_CREATE_CATEGORY
        )
    }

    /**
     * The first visible row is read now, and the scroll runs 100 ms later only if the view still
     * exists and the target is not above that row. It aims one row past the target so that, with
     * snapping to the end, the row below it is revealed as well.
     */
    private fun scrollToPosition(position: Int) {
        try {
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            DalreTra.getMainHandler().postDelayed({
                if (binding != null && firstVisiblePosition <= position) {
                    smoothScroller.targetPosition = position + 1
                    layoutManager.startSmoothScroll(smoothScroller)
                }
            }, 100)
        } catch (ex: IllegalArgumentException) {
            Log.e("TagPickerFragment", ex.message.toString())
        }
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setListener(listener: TagPickerDataListener) {
        this.listener = listener
    }

    private fun requireBinding(): TagPickerBinding = binding!!

    companion object {
        private const val ARGS_MULTIPLE_CHOICE = "multipleChoice"
        private const val ARGS_SELECTED_TAGS = "tags"

        private const val ARGS_SHOW_INCOME = "showIncome"
        private const val ARGS_SHOW_OUTCOME = "showOutcome"

        private const val ARGS_TRANSACTIONS = "transactions"
        private const val ARGS_SHOW_TITLE = "showTitle"
        private const val ARGS_TRANSACTION_IS_OUTCOME = "isTransactionTypeOutcome"

        private const val REQUEST_CREATE_CATEGORY = 7500

        /**
         * Filter mode: no transaction ids are stored, so onCreate calls onFiltersChanged.
         */
        fun newInstanceWithSelectedTags(
            multipleChoice: Boolean,
            selectedTags: Array<String> = emptyArray(),
            showIncome: Boolean = true,
            showOutcome: Boolean = true
        ): TagPickerFragment {
            return TagPickerFragment().also {
                val args = Bundle()
                args.putBoolean(ARGS_MULTIPLE_CHOICE, multipleChoice)
                args.putStringArray(ARGS_SELECTED_TAGS, selectedTags)
                args.putBoolean(ARGS_SHOW_INCOME, showIncome)
                args.putBoolean(ARGS_SHOW_OUTCOME, showOutcome)
                it.arguments = args
            }
        }

        /**
         * Transaction mode: multiple choice keeps its default of true when the fragment reads its
         * arguments.
         */
        fun newInstanceForTransactions(
            transactions: Array<String>,
            showTitle: Boolean = true,
            transactionTypeOutcome: Boolean = true
        ): TagPickerFragment {
            return TagPickerFragment().also {
                val args = Bundle()
                args.putStringArray(ARGS_TRANSACTIONS, transactions)
                args.putBoolean(ARGS_SHOW_TITLE, showTitle)
                args.putBoolean(ARGS_TRANSACTION_IS_OUTCOME, transactionTypeOutcome)
                it.arguments = args
            }
        }
    }
}
