/*
 * Hosts the free money detail fragment inside a toolbar activity and logs a view event tagged with
 * where the launch came from. Dependencies are injected from the app component in the constructor,
 * before any lifecycle callback, so analytics is ready by onCreate. createIntent stores an Action
 * under "action", and onCreate reads that key back.
 */
package ru.dalretra.android.presentation.view.prediction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import activity.host.ToolbarActivity
import androidx.lifecycle.lifecycleScope
import plugins.AnalyticsTracker
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.subcomponents.PredictionModule2

class FreeMoneyActivity : ToolbarActivity() {

    init {
        DalreTra.getAppComponent()
            .createReportScreen(PredictionModule2(lifecycleScope))
            .inject(this)
    }

    /**
     * Each value is the tag sent as "from" in the view event.
     */
    enum class Action(val value: String) {
        DETAIL_WIDGET("widget"),
        DETAIL_PUSH("push")
    }

    /**
     * This is set by the injection in init, and reading it before that throws.
     */
    lateinit var analytics: AnalyticsTracker

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        setContentView(R.layout.empty_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, FreeMoneyDetailFragment.newInstance())
            .commit()

        // The safe cast yields null when the extra is missing or is not an Action, and then no
        // event is sent.
        val action = intent?.getSerializableExtra("action") as? Action
        if (action != null) {
            analytics.track("safetospend.r.view", mapOf("from" to action.value))
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, action: Action) =
            Intent(context, FreeMoneyActivity::class.java).apply {
                putExtra("action", action)
            }
    }
}
