package ru.dalretra.android.presentation.view.pluginconnection.failure

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import callback.FailureCallback
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.presentation.view.pluginconnection.failure.PluginConnectionFailure
import ru.dalretra.mobile.presentation.view.pluginconnection.failure.PluginConnectionFailureScreen

/**
 * The failed connection screen of PluginConnectionActivity: the failure's log can be sent to
 * support; during onboarding another bank can be connected or the step skipped, otherwise OK goes
 * back to the connection settings.
 */
class PluginConnectionFailureFragment : BaseZenFragment() {
    private var recordSource: RecordSource? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pluginId = requireArguments().getString("pluginId")!!
        val connectionUid = requireArguments().getString("connectionUid")
        val isOnboarding = requireArguments().getBoolean("isOnboarding")
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    PluginConnectionFailureScreen(
                        isOnboarding = isOnboarding,
                        hasLog = recordSource != null,
                        onNavigationEvent = { event ->
                            when (event) {
                                is PluginConnectionFailure.Maintenance ->
                                    ZenPluginManager.startPluginLogActivity(pluginId, connectionUid, null, recordSource)
                                is PluginConnectionFailure.Timeout -> (activity as? FailureCallback)?.showPluginList()
                                is PluginConnectionFailure.ServerError -> activity?.finish()
                                else -> activity?.onBackPressed()
                            }
                        },
                    )
                }
            }
        }
    }

    object factory {
        fun createInstance(
            pluginId: String,
            connectionUid: String?,
            recordSource: RecordSource?,
            isOnboarding: Boolean,
        ): PluginConnectionFailureFragment = PluginConnectionFailureFragment().apply {
            this.recordSource = recordSource
            arguments = Bundle().apply {
                putString("pluginId", pluginId)
                putString("connectionUid", connectionUid)
                putBoolean("isOnboarding", isOnboarding)
            }
        }
    }
}
