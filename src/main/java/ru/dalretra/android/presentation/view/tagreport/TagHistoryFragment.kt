/*
 * A TimelineFragment variant that lists the operations matching one predicate under a given title,
 * shown as a pushed screen with a back arrow. The constructor sets the state and turns off
 * currencies, the date and tag adapters and the timeline view. View setup hides the quick filters,
 * removes the guide and the plus button, and leaves the balance toolbar and the menu empty. Back
 * first cancels an active selection, and the navigation icon pops the back stack.
 */
package ru.dalretra.android.presentation.view.tagreport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import predicate.Predicate
import ru.dalretra.android.R
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.fragments.TimelineFragment.TimelineState
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter

internal class TagHistoryFragment : TimelineFragment {

    constructor() : super()

    /**
     * No state is held yet, so applyState takes this new state as it is.
     */
    constructor(filter: Predicate, title: String?) : super() {
        applyState(TimelineState().apply {
            this.predicate = filter
            this.title = title
        })
        presenter.setShowCurrencies(false)
        timelineView = null
        dateAdapter = null
        tagsAdapter = null
        // Only the summary adapter is passed, and the other three arguments are null.
        timelineAdapter = TimelineAdapter(summaryAdapter, null, null, null)
    }

    override fun getLayoutResId(): Int = R.layout.tag_history_fragment

    override fun initSelectionToolbar(view: View) {
        val containerView = view.findViewById<View>(R.id.actionBar)
        // The selection toolbar is built inside the actionBar container rather than the whole
        // view, and balanceToolbarView points at that container's toolbar.
        super.initSelectionToolbar(containerView)
        balanceToolbarView = containerView.findViewById(R.id.toolbar)
    }

    override fun initQuickFilters(view: View) {
        appBar = view.findViewById<AppBarLayout>(R.id.toolbarCollapsing).apply {
            visibility = View.GONE
        }
    }

    override fun initBalanceToolbar(view: View) {
    }

    override fun getAnalyticsScreen(): String = "Операции по категории"

    override fun hasMainNavigation(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = super.onCreateView(inflater, group, bundle)
        (timelineGuide.parent as ViewGroup).removeView(timelineGuide)
        (plusButton.parent as ViewGroup).removeView(plusButton)
        // The title comes from the state, so it is null when the no-argument constructor was used
        // and no state was applied.
        toolbar = (view!!.findViewById<View>(R.id.toolbar) as Toolbar).also { toolbar ->
            toolbar.title = state?.title
            toolbar.setNavigationIcon(R.drawable.ic_back)
            toolbar.setNavigationOnClickListener { onNavigationClick(this, it) }
        }
        return view
    }

    override fun isBackHandled(): Boolean {
        // Returning true consumes the back press, and false lets the host handle it.
        return if (isSelectionVisible) {
            presenter.cancelSelection()
            true
        } else {
            false
        }
    }

    override fun populateMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * Once a state is held, any other state object is ignored and the current one is applied
     * again. A later or restored state therefore cannot replace the one set in the constructor,
     * while the first call or the same instance passes through unchanged.
     */
    override fun applyState(newState: TimelineState?) {
        super.applyState(
                if (state != null && newState !== state) {
                    state!!
                } else {
                    newState
                }
        )
    }
}

private fun onNavigationClick(fragment: TagHistoryFragment, view: View) {
    fragment.parentFragmentManager.popBackStack()
}
