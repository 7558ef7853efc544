/*
 * Hosts the plugin connection flow in one content frame, switching fragments between the plugin
 * list, connection settings, sync settings, success and failure screens. The launching intent
 * doubles as the flow's stored state: the factory methods choose the first screen, and each
 * callback writes the plugin id, connection uid, state and serialized connected plugin back onto
 * it. onCreate builds the first screen from those extras, and onStart replays a success or failure
 * that arrived while the activity was not started. Fragments drive navigation through the
 * FailureCallback, PluginsListener and AuthCallback methods implemented here.
 */
package ru.dalretra.android.presentation.view.pluginconnection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import activity.host.ToolbarActivity
import ru.dalretra.android.R
import ru.dalretra.android.domain.auth.AuthCallback
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.plugins.PluginsFragment
import ru.dalretra.android.presentation.view.plugins.PluginsListener
import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.PluginConnectionSettingsFragment
import ru.dalretra.android.presentation.view.pluginconnection.failure.PluginConnectionFailureFragment
import ru.dalretra.android.presentation.view.pluginconnection.syncsettings.PluginSyncSettingsFragment
import ru.dalretra.mobile.data.plugin.PluginConnectionSummary
import ru.dalretra.mobile.domain.interactor.plugin.connectionsettings.PluginConnectionSettings
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.platform.Json
import callback.FailureCallback

class PluginConnectionActivity : ToolbarActivity(), FailureCallback, PluginsListener, AuthCallback {
    companion object {

        @JvmStatic
        fun createListIntent(context: Context): Intent =
            Intent(context, PluginConnectionActivity::class.java)
                .apply { putExtra(INTENT_STATE, State.LIST) }

        /**
         * The state follows the most specific id given: connectionId "c1" with pluginId null gives
         * SYNC_SETTINGS, pluginId "p" with connectionId null gives CONNECTION_SETTINGS, and both
         * null gives LIST.
         */
        @JvmStatic
        fun createConnectionIntent(
            context: Context,
            pluginId: String?,
            connectionId: String?,
        ): Intent =
            Intent(context, PluginConnectionActivity::class.java)
                .apply {
                    putExtra(INTENT_PLUGIN_ID, pluginId)
                    putExtra(INTENT_CONNECTION_UID, connectionId)
                    val state = when {
                        connectionId != null -> State.SYNC_SETTINGS
                        pluginId != null -> State.CONNECTION_SETTINGS
                        else -> State.LIST
                    }
                    putExtra(INTENT_STATE, state)
                }

        fun createAddIntent(context: Context, manualAdd: Boolean, isOnboarding: Boolean = false) =
            Intent(context, PluginConnectionActivity::class.java).apply {
                putExtra(INTENT_CONNECTION_MANUAL_ADD, manualAdd)
                putExtra(INTENT_PLUGIN_IS_ONBOARDING, isOnboarding)
                putExtra(INTENT_STATE, State.LIST)
            }

        private const val INTENT_PLUGIN_ID = "pluginId"
        private const val INTENT_CONNECTION_UID = "connectionUid"
        private const val INTENT_CONNECTION_MANUAL_ADD = "manualAdd"
        private const val INTENT_PLUGIN_IS_ONBOARDING = "isOnboarding"
        private const val INTENT_STATE = "state"
        /**
         * Holds the connected plugin as a JSON string, so onCreate and onStart can rebuild the
         * success screen from the intent alone.
         */
        private const val INTENT_CONNECTED_PLUGIN = "connectedPlugin"

        /**
         * Stored on the intent as a Serializable enum and read back with getSerializableExtra, so
         * comparisons use enum identity.
         */
        enum class State {
            LIST,
            CONNECTION_SETTINGS,
            SYNC_SETTINGS,
            SUCCESS,
            FAILURE,
        }
    }

    /**
     * Each replacement is tagged and pushed by class name, so back returns to the previous screen.
     * Animations are set before replace so they apply to that operation.
     */
    private fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .replace(R.id.content_frame, fragment, fragment::class.java.name)
            .addToBackStack(fragment::class.java.name)
            .commit()
    }

    private fun showFailure(pluginId: String?, connectionUid: String?, recordSource: RecordSource?) {
        // Without a plugin id no failure screen can be built, so the call does nothing.
        if (pluginId == null) return
        replaceFragment(
            PluginConnectionFailureFragment.factory.createInstance(
                pluginId,
                connectionUid,
                recordSource,
                intent.getBooleanExtra(INTENT_PLUGIN_IS_ONBOARDING, false)
            )
        )
    }


    override fun popFragmentStack(host: FragmentManager?): Boolean {
        // The most recently added fragment gets the first chance at back, whatever its type; the
        // success fragment, for one, finishes the activity with RESULT_OK and claims the event.
        val pluginConnectionSuccessFragment = supportFragmentManager.fragments.lastOrNull() as? BaseZenFragment
        if (pluginConnectionSuccessFragment != null && pluginConnectionSuccessFragment.isBackHandled()) {
            return true
        }
        // Popping the last entry would leave the content frame empty, so the activity finishes as
        // cancelled instead.
        if (supportFragmentManager.backStackEntryCount == 1) {
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.popFragmentStack(host)
    }

    override fun openConnectionSettings(pluginId: String, connectionUid: String) {
        intent.putExtra(INTENT_STATE, State.CONNECTION_SETTINGS)
        replaceFragment(PluginConnectionSettingsFragment.newInstance(pluginId, connectionUid))
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        // content_frame, the container every replaceFragment call targets, comes from this layout.
        setContentView(R.layout.empty_activity)
    }

    override fun showPluginList() {
        intent.putExtra(INTENT_STATE, State.LIST)
        // Pops entries one at a time until the list is showing; with a stack of list, settings and
        // success, success and settings are popped and the existing list stays.
        while ((supportFragmentManager.findFragmentById(R.id.content_frame) as? PluginsFragment) == null
            && supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }

        // Reached when the stack held no list at all, for example when the flow started at sync
        // settings, so a new list is pushed.
        if ((supportFragmentManager.findFragmentById(R.id.content_frame) as? PluginsFragment) == null) {
            replaceFragment(PluginsFragment.newInstance())
        }
    }

    override fun onConnectionSucceeded(connectedPlugin: PluginConnectionSummary) {
        // With the plugin id gone, and no connection uid set, onCreate takes its success branch
        // after a fresh start.
        intent.removeExtra(INTENT_PLUGIN_ID)
        intent.putExtra(INTENT_CONNECTED_PLUGIN, connectedPlugin.toJson())
        intent.putExtra(INTENT_STATE, State.SUCCESS)

        // While the activity is not started the screen is not pushed here; onStart pushes it later
        // from the stored extra.
        if (isStarted()) {
            replaceFragment(PluginConnectionSuccessFragment.newInstance(connectedPlugin))
        }
    }

    override fun openPluginSettings(pluginId: String) {
        intent.putExtra(INTENT_STATE, State.CONNECTION_SETTINGS)
        replaceFragment(PluginConnectionSettingsFragment.newInstance(pluginId, null))
    }

    override fun onConnectionFailed(
        settings: PluginConnectionSettings,
        recordSource: RecordSource?,
    ) {
        // Plugin id, uid and state are kept on the intent so onStart and onCreate can show the failure screen
        // later; the record source is not stored, so a replayed failure screen gets null.
        intent.putExtra(INTENT_PLUGIN_ID, settings.plugin.id)
        intent.putExtra(INTENT_CONNECTION_UID, settings.connectionId)
        intent.putExtra(INTENT_STATE, State.FAILURE)

        if (isStarted()) {
            showFailure(settings.plugin.id, settings.connectionId, recordSource)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragments and back stack itself, so
        // pushing the first screen again would duplicate it.
        if (savedInstanceState != null) return
        val pluginId = intent.getStringExtra(INTENT_PLUGIN_ID)
        val connectionUid = intent.getStringExtra(INTENT_CONNECTION_UID)
        // Defaults to true when the extra is absent, as with createListIntent and
        // createConnectionIntent.
        val manualAdd = intent.getBooleanExtra(INTENT_CONNECTION_MANUAL_ADD, true)

        // The failure screen is pushed before the screen chosen from the ids below, using the
        // stored ids and no record source.
        if (intent.getSerializableExtra(INTENT_STATE) == State.FAILURE) {
            showFailure(
                intent.getStringExtra(INTENT_PLUGIN_ID),
                intent.getStringExtra(INTENT_CONNECTION_UID),
                null
            )
        }

        when {
            // Both ids null means either a recorded success or a plain list; when only pluginId is
            // set, the last branch runs, where connectionUid is null and pluginId is non-null,
            // which its !! relies on.
            connectionUid == null && pluginId == null -> {
                if (intent.hasExtra(INTENT_CONNECTED_PLUGIN)) {
                    val connectedPlugin = Json.decode(
                        PluginConnectionSummary.serializer(),
                        intent.getStringExtra(INTENT_CONNECTED_PLUGIN)!!
                    )
                    replaceFragment(PluginConnectionSuccessFragment.newInstance(connectedPlugin))
                } else {
                    replaceFragment(PluginsFragment.newInstance(manualAdd))
                }
            }
            // A connection uid selects sync settings even when pluginId is null, which is passed
            // on as it is.
            connectionUid != null -> replaceFragment(
                PluginSyncSettingsFragment.newInstance(
                    pluginId,
                    connectionUid
                )
            )
            else -> replaceFragment(
                PluginConnectionSettingsFragment.newInstance(
                    pluginId!!,
                    connectionUid
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()

        // Replays a success or failure that was recorded on the intent while the activity was not
        // started; nothing is added when that screen is already on top.
        val current = supportFragmentManager.findFragmentById(R.id.content_frame)
        // A stored success is checked before a stored failure. After a fresh start with a stored
        // plugin, onCreate has already pushed the success screen, so this returns at the next
        // check.
        if (intent.hasExtra(INTENT_CONNECTED_PLUGIN)) {
            if (current is PluginConnectionSuccessFragment) return
            val connectedPlugin = Json.decode(
                PluginConnectionSummary.serializer(),
                intent.getStringExtra(INTENT_CONNECTED_PLUGIN)!!
            )
            replaceFragment(PluginConnectionSuccessFragment.newInstance(connectedPlugin))
        } else if (intent.getSerializableExtra(INTENT_STATE) == State.FAILURE
            && current !is PluginConnectionFailureFragment) {
            showFailure(
                intent.getStringExtra(INTENT_PLUGIN_ID),
                intent.getStringExtra(INTENT_CONNECTION_UID),
                null
            )
        }
    }
}
