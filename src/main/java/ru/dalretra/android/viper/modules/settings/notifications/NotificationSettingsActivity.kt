/*
 * Hosts the notification settings screen: a toolbar with a back icon handled by BackClickListener,
 * and NotificationSettingsFragment placed in the content frame.
 */
package ru.dalretra.android.viper.modules.settings.notifications

import android.os.Bundle
import android.support.v7.widget.Toolbar
import ru.dalretra.android.R
import ru.dalretra.android.activities.BaseActivity

class NotificationSettingsActivity : BaseActivity() {
    override fun initLayout() {
        setContentView(R.layout.empty_toolbar_activity)
    }

    override fun initToolbar() {
        super.initToolbar()

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        toolbar.run {
            setTitle(R.string.settings_notifications)
            setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha)
            // this@NotificationSettingsActivity is needed because a bare this inside run refers to
            // the Toolbar.
            setNavigationOnClickListener(BackClickListener(this@NotificationSettingsActivity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportFragmentManager.beginTransaction()
                .run {
                    // This runs even when savedInstanceState is non-null, and replace swaps out
                    // whatever fragment content_frame already holds.
                    replace(ru.dalretra.android.R.id.content_frame, NotificationSettingsFragment())
                    commit()
                }
    }
}
