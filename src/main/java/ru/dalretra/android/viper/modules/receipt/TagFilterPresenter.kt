/*
 * Shows a modal tag list when a receipt asks for a tag, passes the picked tag to the caller's
 * callback and then closes the list. onReceiptSelected builds a TagFilterFragment and gives it two
 * things: a filter that hides tags whose showOutcome is false, and a listener that calls the
 * callback before hiding. It then shows the fragment in R.id.modal_frame. The presenter reaches
 * its activity only through a WeakReference, so both entry points do nothing once the activity is
 * gone; onDismiss finishes that activity.
 */
package ru.dalretra.android.viper.modules.receipt

import activity.host.BaseActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import ru.dalretra.android.R
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.fragments.TagListFragment
import java.lang.ref.WeakReference

class TagFilterPresenter(activity: BaseActivity) : ReceiptCallback {

    /**
     * Held weakly so the presenter does not keep the activity alive; get() returns null once it is
     * collected, and the callers then skip their work.
     */
    private val activity: WeakReference<BaseActivity> = WeakReference(activity)

    override fun onReceiptSelected(callback: (Tag) -> Unit) {
        val activity = activity.get() ?: return
        val tagListFragment = TagFilterFragment().apply {
            tagFilter = ::shouldShowTag
            // Inside apply, this is the new fragment, so the listener hides the same fragment it
            // was attached to.
            tagListener = { handleTagSelected(callback, this, it) }
        }
        tagListFragment.show(
                activity.supportFragmentManager,
                R.id.modal_frame,
                2,
                true
        )
    }

    override fun onDismiss() {
        activity.get()?.finish()
    }

    companion object {
        private fun handleTagSelected(
                callback: (Tag) -> Unit,
                fragment: TagFilterFragment,
                tag: Tag
        ) {
            callback.invoke(tag)
            // The callback runs before the fragment is hidden; 2 is the same value passed to show
            // and to the toolbar's back handler.
            fragment.hide(2)
        }

        /**
         * A null showOutcome counts as visible, so only tags whose showOutcome is explicitly false
         * are filtered out.
         */
        private fun shouldShowTag(tag: Tag) = tag.showOutcome?.let { it } ?: true
    }

    class TagFilterFragment : TagListFragment() {
        private lateinit var toolbar: Toolbar

        override fun getLayout(): Int
            = R.layout.receipt_tag_list_fragment

        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return super.onCreateView(inflater, container, savedInstanceState)?.let {
                toolbar = it.findViewById(R.id.toolbar)
                toolbar.setTitle(R.string.screen_filter)
                toolbar.setNavigationIcon(R.drawable.arrow_left)
                toolbar.setNavigationOnClickListener { hide(2) }
                toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
                toolbar.inflateMenu(R.menu.plus)
                // The toolbar carries its own menu, so this call receives the menu that already
                // holds the plus item and no inflater.
                onCreateToolbarOptionsMenu(toolbar.menu, null)
                it
            }
        }

        /**
         * Left empty, like onDestroyOptionsMenu below, so the superclass's options-menu code does
         * not run; the toolbar menu built in onCreateView is used instead.
         */
        override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        }

        override fun onDestroyOptionsMenu() {
        }
    }
}
