/*
 * Runs a transaction search screen. The presenter calls back through the SearchView methods to
 * switch between the hint text, the placeholder, the hint list and the transaction timeline, and
 * to show the selection toolbar, the tag picker and a reminder menu. The binding exists only from
 * onCreateView to onDestroyView, and every view access goes through requireBinding. Typed text
 * reaches the presenter through searchTextWatcher, a tapped hint through onSearchQueryChanged, and
 * the keyboard's search action through onSearchTextChanged. Scrolling near the end of the timeline
 * asks the presenter for more items.
 */
package ru.dalretra.android.presentation.view.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import javax.inject.Inject

import inject.PresenterProvider

import app.binding2.TransactionSearchBinding

import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.TransactionSearchComponent
import ru.dalretra.android.holders.popup.ReminderMenuHolder
import ru.dalretra.android.presentation.view.tagpicker.TagPickerBottomSheet
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter
import ru.dalretra.android.presentation.view.transaction.TransactionActivity
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.domain.interactor.search.SearchQuery
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.presentation.presenter.search.SearchView
import ru.dalretra.mobile.presentation.presenter.search.TransactionSearchInput
import tableview.UpdateBatch
import decoration.TimelineItemDecoration
import timeline.ui.StickyHeaderDecoration

class TransactionSearchFragment : BaseZenFragment(), SearchView {

    companion object {

        @JvmStatic
        fun newInstance(): TransactionSearchFragment {
            return TransactionSearchFragment()
        }
    }

    @Inject
    lateinit var presenterProvider: PresenterProvider<TransactionSearchInput>

    /**
     * Assigned in onCreate from presenterProvider. Every listener below reads it, so none of them
     * may fire before onCreate has run.
     */
    lateinit var presenter: TransactionSearchInput

    /**
     * Non-null only between onCreateView and onDestroyView. It is cleared there so the fragment
     * keeps no reference to a destroyed view hierarchy.
     */
    private var binding: TransactionSearchBinding? = null

    /**
     * Passes the row's id straight to the presenter: a title tap goes to onItemLongClick, a
     * subtitle or amount tap to onItemClick, and a date tap to selectItem.
     */
    private val timelineListener = object : NotificationActionListener {

        override fun onTitleClick(transactionId: String) {
            presenter.onItemLongClick(transactionId)
        }

        override fun onSubtitleClick(markerId: String) {
            presenter.onItemClick(markerId)
        }

        override fun onAmountClick(markerId: String) {
            presenter.onItemClick(markerId)
        }

        override fun onDateClick(transactionId: String) {
            presenter.selectItem(transactionId)
        }
    }

    private val timelineAdapter = TimelineAdapter(itemActionListener = timelineListener)

    /**
     * These objects are built when the fragment is constructed, before presenter is assigned. That
     * works because presenter is read only when a callback actually runs.
     */
    private val searchHintAdapter = SearchHintAdapter(listener = object : SearchHintAdapter.OnHintClickListener {

        override fun onHintSelected(query: SearchQuery) {
            presenter.onSearchQueryChanged(query)
            // Focus is cleared and the keyboard hidden first. Then setText runs after
            // clearWatchers, and searchTextWatcher is added back only afterwards, so the text
            // filled in from the hint is not sent to the presenter again as typed input.
            requireBinding().etSearch?.apply {
                clearFocus()
                ZenUtils.hideSoftInput(this)
                clearWatchers()
                setText(query.text)
                addTextChangedListener(searchTextWatcher)
            }
        }
    })

    private val searchTextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            //do nothing
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        // INVISIBLE, unlike GONE, keeps the clear button's space in the layout. The text is
        // trimmed before it is sent, so "  rent " reaches the presenter as "rent".
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrEmpty()) {
                requireBinding().ivClear?.visibility = View.INVISIBLE
            } else {
                requireBinding().ivClear?.visibility = View.VISIBLE
            }
            presenter.onSearchStringChanged(s?.trim().toString())
        }
    }

    /**
     * Throws if called outside the onCreateView–onDestroyView window. Animation end callbacks
     * therefore use the nullable binding instead.
     */
    private fun requireBinding(): TransactionSearchBinding {
        return binding!!
    }

    /**
     * Fades back to the search toolbar. The toolbar is made visible before it fades in, and
     * setListener(null) drops the hide-on-end listener left by an earlier fade-out, because the
     * view animator keeps its listener between runs. The selection toolbar becomes GONE only when
     * its fade-out ends.
     */
    private fun showDefaultToolbar() {
        requireBinding().toolbar?.apply {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
                animate().alpha(1.0f).setListener(null).start()
            }
        }
        requireBinding().selectionToolbar?.apply {
            if (visibility == View.VISIBLE) {
                animate().alpha(0.0f).setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding?.selectionToolbar?.visibility = View.GONE
                    }
                }).start()
            }
        }
    }

    /**
     * Delete only opens a confirm dialog: deleteSelected is called from the stop callback handed
     * to ZenUtils, and start does nothing. Delete returns true, while change tag calls the
     * presenter and falls through to false.
     */
    private fun initSelectionToolbar(view: View) {
        requireBinding().selectionToolbar.setOnCloseListener {
            presenter.cancelSelection()
        }
        requireBinding().selectionToolbar.setOnActionListener {
            when (it.itemId) {
                R.id.action_delete -> {
                    ZenUtils.createConfirmDialog(
                        R.string.timeline_actionDelete_confirmText,
                        R.string.no,
                        R.string.yes,
                        object : Lifecycle2 {

                            override fun start() {
                                //nothing
                            }

                            override fun stop() {
                                presenter.deleteSelected()
                            }
                        }
                    )
                    return@setOnActionListener true
                }

                R.id.action_change_tag -> {
                    presenter.changeTagForSelected()
                }
            }
            return@setOnActionListener false
        }
    }

    /**
     * Used by isBackHandled. Both GONE and INVISIBLE count as hidden.
     */
    private fun isSelectionToolbarVisible(): Boolean {
        return requireBinding().selectionToolbar?.visibility == View.VISIBLE
    }

    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Focus is requested first, because the input method shows for the focused view. If the
     * fragment has no activity, the manager is null and no keyboard appears.
     */
    private fun showKeyboard(view: View) {
        requireBinding().etSearch?.requestFocus()
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(
            requireBinding().etSearch,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * Mirrors showDefaultToolbar. The menu is refreshed before the fade-in, so the actions match
     * the new selection as soon as they appear.
     */
    private fun showSelectionToolbar() {
        requireBinding().toolbar?.apply {
            if (visibility == View.VISIBLE) {
                animate().alpha(0.0f).setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding?.toolbar?.visibility = View.GONE
                    }
                }).start()
            }
        }
        requireBinding().selectionToolbar?.apply {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
                requireBinding().selectionToolbar?.refreshMenu()
                animate().alpha(1.0f).setListener(null).start()
            }
        }
    }

    /**
     * Leaves only the hint list visible and does not touch the progress bar. It is called when
     * hints arrive and when back leaves the timeline or the placeholder.
     */
    private fun showSearchResults() {
        requireBinding().tvHint.visibility = View.GONE
        requireBinding().tvPlaceholder.visibility = View.GONE
        requireBinding().listTransactions.visibility = View.GONE
        requireBinding().listHints.visibility = View.VISIBLE
    }

    private fun initSearchField(view: View) {
        requireBinding().etSearch.addTextChangedListener(searchTextWatcher)
        requireBinding().etSearch.setOnFocusChangeListener { focusView, hasFocus ->
            onSearchFocusChanged(focusView, hasFocus)
        }
        requireBinding().ivClear.setOnClickListener {
            clearSearchText(it)
        }
        requireBinding().listHints.layoutManager = LinearLayoutManager(context)
        requireBinding().listHints.adapter = searchHintAdapter
    }

    /**
     * Gaining focus re-sends the current trimmed text so the presenter can refresh. Losing focus
     * does nothing, so the clearFocus calls elsewhere send nothing.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            val text = requireBinding().etSearch.text
            presenter.onSearchStringChanged(text.toString().trim())
        }
    }

    /**
     * setText("") fires searchTextWatcher, which hides the clear button and sends an empty string
     * to the presenter.
     */
    private fun clearSearchText(view: View) {
        requireBinding().etSearch.setText("")
    }

    fun openTransaction(id: String) {
        startActivity(TransactionActivity.createIntent(requireContext(), id))
    }

    override fun showError(id: String) {
        openTransaction(id = id)
    }

    /**
     * A count of 0 returns to the default toolbar. Otherwise the selection toolbar is shown first,
     * and then the count and the tag-change flag are written to it.
     */
    override fun updateItemSelection(count: Int, tagChangeEnabled: Boolean) {
        if (count == 0) {
            showDefaultToolbar()
        } else {
            showSelectionToolbar()
            requireBinding().selectionToolbar?.selectedCount = count
            requireBinding().selectionToolbar?.tagChangeEnabled = tagChangeEnabled
        }
    }

    /**
     * Any picker already shown under the class-name tag is dismissed first, so a new call replaces
     * it instead of stacking a second sheet.
     */
    override fun showSelection(transactionIds: Set<String>) {
        val pickerSheet = childFragmentManager.findFragmentByTag(TagPickerBottomSheet::class.java.name)
        (pickerSheet as? TagPickerBottomSheet)?.dismiss()
        TagPickerBottomSheet.newInstance(transactionIds).show(childFragmentManager, TagPickerBottomSheet::class.java.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to finish before presenterProvider.get() on the next line. The component
        // receives this fragment and its lifecycleScope.
        DalreTra.getAppComponent().createSyncScreen(TransactionSearchComponent(this, lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get()
        setHasOptionsMenu(false);
    }

    /**
     * Shows only the hint text and opens the keyboard so the user can start typing.
     */
    override fun showResults() {
        requireBinding().listTransactions.visibility = View.GONE
        requireBinding().tvPlaceholder.visibility = View.GONE
        requireBinding().tvHint.visibility = View.VISIBLE
        requireBinding().listHints.visibility = View.GONE
        showKeyboard(view = requireBinding().root)
    }

    /**
     * Hides all content and shows the progress bar. hideLoading touches only the progress bar, so
     * which content view appears next is decided by the other show calls.
     */
    override fun showLoading() {
        requireBinding().listTransactions.visibility = View.GONE
        requireBinding().tvHint.visibility = View.GONE
        requireBinding().tvPlaceholder.visibility = View.GONE
        requireBinding().progressBar.visibility = View.VISIBLE
        requireBinding().listHints.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TransactionSearchBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun hideLoading() {
        requireBinding().progressBar.visibility = View.GONE
    }

    /**
     * The presenter is released in onDestroy, not in onDestroyView, matching its creation in
     * onCreate, so it outlives view recreation.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Back is handled in this order: an active selection is cancelled; otherwise a visible
     * timeline or placeholder returns to the hint list; otherwise the base class decides.
     */
    override fun isBackHandled(): Boolean {
        if (isSelectionToolbarVisible()) {
            presenter.cancelSelection()
            return true
        }
        if (requireBinding().listTransactions?.visibility == View.VISIBLE ||
            requireBinding().tvPlaceholder?.visibility == View.VISIBLE) {
            showSearchResults()
            return true
        }
        return super.isBackHandled()
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise the id is wrapped in a
     * ReminderMarker and linked to the menu before the menu is shown.
     */
    override fun showMessage(id: String) {
        activity?.let {
            val marker = ReminderMarker(id)
            ReminderMenuHolder(it).run {
                link(marker)
                show()
            }
        }
    }

    override fun showTransactions(hints: List<SearchQuery>) {
        showSearchResults()
        searchHintAdapter.setHints(data = hints)
    }

    /**
     * Visibility is switched only when the timeline is not already showing, so repeated updates
     * leave the other views alone. Only TimelineSectionVO elements reach the adapter, and any
     * other element is dropped.
     */
    override fun showSuggestions(data: List<Any>) {
        val needAddListener = requireBinding().listTransactions?.visibility != View.VISIBLE
        if (needAddListener) {
            requireBinding().listTransactions.visibility = View.VISIBLE
            requireBinding().tvHint.visibility = View.GONE
            requireBinding().tvPlaceholder.visibility = View.GONE
            requireBinding().listHints.visibility = View.GONE
        }
        timelineAdapter.setData(data.filterIsInstance<TimelineSectionVO>())
    }

    override fun clearResults() {
        requireBinding().listTransactions.visibility = View.GONE
        requireBinding().tvHint.visibility = View.GONE
        requireBinding().tvPlaceholder.visibility = View.VISIBLE
        requireBinding().listHints.visibility = View.GONE
    }

    override fun showProgress(visible: Boolean) {
        //do nothing
    }

    /**
     * Applies the batch of changes to the timeline without changing which view is visible.
     * Non-section elements are filtered out as in showSuggestions.
     */
    override fun showFilteredResults(data: List<Any>, batch: UpdateBatch) {
        timelineAdapter.setDataWithChanges(data.filterIsInstance<TimelineSectionVO>(), batch)
    }

    override fun onPause() {
        ZenUtils.hideKeyboard()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().toolbar.setNavigationOnClickListener {
            onBackClick(view = it)
        }
        requireBinding().listTransactions.layoutManager = LinearLayoutManager(context)// LinearLayoutManager
        requireBinding().listTransactions.adapter = timelineAdapter // TimelineAdapter
        requireBinding().listTransactions.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 40 items and the last visible position at 36, the count is 4,
                // which is at most 5, so loadNextOperations(40) is called. This check runs on
                // every scroll event while the condition holds, so the same count can be sent
                // several times.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                // Number of items left below the last visible position;
                // findLastVisibleItemPosition() is used as the layout manager gives it.
                val count = timelineAdapter.itemCount - layoutManager.findLastVisibleItemPosition()
                if (count <= 5) {
                    presenter.loadNextOperations(timelineAdapter.itemCount)
                }
            }
        })
        // Both decorations are added once here. Calling this again would stack them.
        requireBinding().listTransactions.addItemDecoration(TimelineItemDecoration(true))
        requireBinding().listTransactions.addItemDecoration(StickyHeaderDecoration(true))
        // The keyboard opens only when the field is empty, e.g. not when restored text is present.
        // This runs before initSearchField adds the focus listener, so the focus gained here does
        // not send text to the presenter.
        if (requireBinding().etSearch.text.isNullOrEmpty()) {
            showKeyboard(view)
        }
        initSearchField(view)
        requireBinding().etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            // The search action sends the trimmed text, drops focus and hides the keyboard. It
            // returns true to consume the event, and any other action returns false so the default
            // handling applies.
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val text = v.text.trim().toString()
                    presenter.onSearchTextChanged(text)
                    v.clearFocus()
                    ZenUtils.hideSoftInput(v)
                    true
                } else {
                    false
                }
            }
        })
        initSelectionToolbar(view)
    }
}
