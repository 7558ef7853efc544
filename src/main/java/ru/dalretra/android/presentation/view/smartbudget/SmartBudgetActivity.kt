/*
 * Hosts the smart budget screens in one content frame. On a fresh creation it injects
 * dependencies, picks the description or the detail fragment from a stored flag, and logs where
 * the screen was opened from. showDetailFragment replaces whatever fragment is in the frame with a
 * new detail fragment.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import activity.host.ToolbarActivity
import javax.inject.Inject
import plugins.AnalyticsTracker
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.Preferences

class SmartBudgetActivity : ToolbarActivity() {

    /**
     * Each value string is sent as the analytics "from" parameter.
     */
    enum class Action(val value: String) {
        DETAIL_WIDGET("widget"),
        DETAIL_PUSH("push");
    }

    @Inject
    lateinit var analytics: AnalyticsTracker

    @Inject
    lateinit var preferences: Preferences

    companion object {

        @JvmStatic
        fun createIntent(context: Context, action: Action): Intent {
            // onCreate reads the enum back with getSerializableExtra under the same key.
            return Intent(context, SmartBudgetActivity::class.java).apply {
                putExtra("action", action)
            }
        }
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        // The layout must supply content_frame before any fragment transaction targets it.
        setContentView(R.layout.empty_activity)
    }

    fun showDetailFragment() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content_frame, SmartBudgetDetailFragment.newInstance())
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before preferences or analytics are touched, or the lateinit fields
        // throw.
        DalreTra.getAppComponent().injectSmartBudgetActivity(this)
        // On recreation the fragment manager restores the earlier fragment, so nothing is replaced
        // or logged again.
        savedInstanceState ?: run {
            // The description screen is shown only once, on the first launch.
            val fragment = if (preferences.get<Boolean>("SMART_BUDGET_DESCRIPTION_SHOWED") == true) {
                SmartBudgetDetailFragment.newInstance()
            } else {
                preferences.set("SMART_BUDGET_DESCRIPTION_SHOWED", true)
                preferences.apply()
                SmartBudgetDescriptionFragment.newInstance()
            }
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
            (intent?.getSerializableExtra("action") as? Action)?.let {
                analytics.trackEvent("safetospend2.r.view", mapOf(
                    "from" to it.value
                ))
            }
        }
    }
}
