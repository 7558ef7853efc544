/*
 * Hosts the report screen. It sets up a toolbar with an up arrow, shows snackbars over the content
 * frame and places one TagReportFragment when the screen is first created. Launch parameters come
 * as intent extras built by the companion's buildIntent. If a filter extra is present, or no saved
 * report state is sticky on the event bus, they are written into a new ReportSavedState before the
 * fragment is made. The activity listens for transaction edits from auth verification until
 * onStop.
 */
package ru.dalretra.android.presentation.view.tagreport

import activity.host.ToolbarActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar
import app.binding2.EmptyWhiteToolbarActivityBinding
import kotlinx.serialization.json.Json
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.utils.EventListenerDelegate
import ru.dalretra.mobile.domain.interactor.timeline.TimelineTransactionFilter

class TagReportActivity : ToolbarActivity() {
    private val eventListener = EventListenerDelegate(this)

    private lateinit var binding: EmptyWhiteToolbarActivityBinding

    /**
     * The topmost fragment gets the back press first if it is a BaseZenFragment, and the stack is
     * popped only when it does not handle it.
     */
    override fun popFragmentStack(manager: FragmentManager?): Boolean {
        val fragments = supportFragmentManager.fragments
        if ((fragments.lastOrNull() as? BaseZenFragment)?.isBackHandled() == true) {
            return true
        }
        return super.popFragmentStack(manager)
    }

    override fun showSnackbar(
        type: Int,
        title: String?,
        actionTitle: String?,
        action: View.OnClickListener?,
    ) {
        // A null or empty title shows nothing, and type is passed to Snackbar as its duration.
        if (!title.isNullOrEmpty()) {
            val snackbar =
                Snackbar.make(binding.contentFrame, title, type)
            // Without an action title, any given action is ignored.
            if (actionTitle != null) {
                snackbar.setAction(actionTitle, action)
            }
            snackbar.show()
        }
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()

        setContentView(R.layout.empty_white_toolbar_activity)
    }

    override fun initToolbar() {
        super.initToolbar()
        toolbar.title = getString(R.string.screen_report)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onAuthVerified() {
        super.onAuthVerified()

        eventListener.addEventType(EventListenerDelegate.EventType.TRANSACTION_EDIT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is inflated before super.onCreate, so it is already set if the toolbar hooks
        // read binding.toolbar during that call.
        binding = EmptyWhiteToolbarActivityBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would put a second one on screen.
        if (savedInstanceState != null) return
        // For example, an intent with no filter while a saved report state is sticky reuses that
        // state. With a filter, or with nothing sticky, a new state is built from the extras, with
        // offset defaulting to 0 and pie chart mode to off.
        if ((!intent.hasExtra("filter")) && (DalreTra.getEventBus().getStickyEvent(
                TagReportFragment.ReportSavedState::class.java,
            ) != null)
        ) {
            showFragment(TagReportFragment())
        } else {
            showFragment(
                createReportFragment(
                    intent.getStringExtra("filter")?.let {
                        // A malformed filter string makes decoding throw here.
                        Json.decodeFromString(TimelineTransactionFilter.serializer(), it)
                    },
                    intent.getIntExtra("offset", 0),
                    intent.getBooleanExtra("showPieChart", false),
                ),
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onStop() {
        // This ends the listening started in onAuthVerified, before the superclass stops.
        eventListener.removeEventType(EventListenerDelegate.EventType.TRANSACTION_EDIT)
        super.onStop()
    }

    private fun showFragment(fragment: Fragment) {
        // The first fragment is added with no back-stack entry. Later ones replace it with a slide
        // animation and are added to the back stack, so back returns to the previous one.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction().add(
                R.id.content_frame,
                fragment,
                fragment.javaClass.name,
            )
                .commit()
        } else {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
            ).replace(
                R.id.content_frame,
                fragment,
                fragment.javaClass.name,
            ).addToBackStack(fragment.javaClass.name)
                .commit()
        }
    }

    /**
     * The parameters are not handed to the fragment. They are written into a ReportSavedState and
     * load is called on it, and then an argument-free fragment is returned.
     */
    private fun createReportFragment(
        filter: TimelineTransactionFilter?,
        tabIndex: Int,
        pieChart: Boolean,
    ): TagReportFragment {
        TagReportFragment.ReportSavedState().apply {
            this.filter = filter?.toTransactionFilter()
            this.tabIndex = tabIndex
            this.pieChartMode = pieChart
        }.load()
        return TagReportFragment()
    }

    companion object FACTORY {

        fun createIntent(context: Context): Intent = buildIntent(context, null)

        /**
         * The extra names here must match the ones onCreate reads. A null filter leaves the filter
         * extra out, which onCreate treats as having no filter.
         */
        fun buildIntent(
            context: Context,
            filter: TimelineTransactionFilter?,
            offset: Int = 0,
            showPieChart: Boolean = false,
        ): Intent = Intent(context, TagReportActivity::class.java).apply {
            if (filter != null) putExtra(
                "filter",
                Json.encodeToString(TimelineTransactionFilter.serializer(), filter),
            )
            putExtra("offset", offset)
            putExtra("showPieChart", showPieChart)
        }
    }
}
