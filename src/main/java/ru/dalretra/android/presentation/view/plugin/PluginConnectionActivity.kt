/*
 * Chooses the first connection screen from the launching intent's extras and shows it in Compose.
 * onCreate reads the plugin id, connection uid, a State value and an onboarding flag, then matches
 * them against the State cases. The chosen screen, or null, goes to ConnectionContent together
 * with connectionDelegate.
 */
package ru.dalretra.android.presentation.view.plugin

import android.os.Bundle
import androidx.activity.b
import androidx.compose.ui.platform.ComposeView
import ru.dalretra.android.R
import unnamed.ActivityHolder
import unnamed.BaseActivity
import unnamed.ConnectionScreenState
import unnamed.Injectable

class PluginConnectionActivity : BaseActivity(), Injectable {
    companion object {
        /**
         * The state extra is compared with these constants by equality, so a launcher must put one
         * of them as a Serializable extra.
         */
        enum class State {
            LIST,
            CONNECTION_SETTINGS,
            SYNC_SETTINGS,
        }
    }

    val connectionDelegate = ActivityHolder(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b.a(this)
        setContentView(R.layout.empty_compose_activity)

        val id = intent.getStringExtra("pluginId")
        val connectionUid = intent.getStringExtra("connectionUid")
        val state = intent.getSerializableExtra("state")
        val isOnboarding = intent.getBooleanExtra("isOnboarding", false)

        // Screen to open first; null when the extras don't describe a valid state
        val initialSection = when {
            state == State.LIST -> {
                // The manual-add flag defaults to true when the extra is absent.
                val manualAdd = intent.getBooleanExtra("manualAdd", true)
                ConnectionScreenState.Logger(manualAdd, isOnboarding)
            }
            // Needs pluginId, but connectionUid may be null; for example, CONNECTION_SETTINGS
            // without pluginId falls through to null.
            state == State.CONNECTION_SETTINGS && id != null -> ConnectionScreenState.ConnectionSettings(id, connectionUid, isOnboarding)
            state == State.SYNC_SETTINGS && connectionUid != null -> ConnectionScreenState.SyncSettings(connectionUid)
            else -> null
        }

        findViewById<ComposeView>(R.id.composable).setContent {
            ConnectionContent(
                presenterDelegate = connectionDelegate,
                initialState = initialSection,
            )
        }
    }
}
