/*
 * Hosts the notification settings screen: it sets a toolbar layout, makes the toolbar the action
 * bar with an up arrow that closes the screen as cancelled, and in onCreate places a
 * NotificationSettingsView fragment into the content frame.
 */
package ru.dalretra.android.presentation.view.settings.notificationsettings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import activity.host.ToolbarActivity
import ru.dalretra.android.R

class NotificationSettingsActivity : ToolbarActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, NotificationSettingsActivity::class.java)
        }
    }

    /**
     * The layout set here must contain both the R.id.toolbar looked up in initToolbar and the
     * R.id.content_frame that onCreate fills.
     */
    override fun beforeToolbarInit() {
        setContentView(R.layout.empty_white_toolbar_activity)
    }

    override fun initToolbar() {
        super.initToolbar()
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        setTitle(R.string.settings_notifications)
        toolbar.setNavigationOnClickListener { onBackClicked() }
    }

    private fun onBackClicked() {
        // Up navigation always reports RESULT_CANCELED with no data to the caller.
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, NotificationSettingsView())
                .commit()
    }
}
