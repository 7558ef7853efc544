/*
 * Supplies plugin manifests and plugin lists from ZenPluginManager, choosing between the network
 * and local storage by the isOffline flag.
 */
package ru.dalretra.android.data.repository

import java.io.IOException
import ru.dalretra.mobile.util.Either
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.mobile.data.plugin.PluginInfo
import ru.dalretra.mobile.data.plugin.PluginManifest
import ru.dalretra.mobile.data.repository.PluginRepository

class ZenPluginRepository : PluginRepository {
    override fun fetchPlugin(
        id: String,
        isOffline: Boolean
    ): Either<String, PluginManifest> {
        // When online, the plugin is downloaded first; in both modes the manifest is then read
        // from a locally constructed ZenPlugin.
        if (!isOffline)
            ZenPluginManager.downloadPlugin(id)
        val zenPlugin = ZenPlugin(id, null)
        val zenManifest = zenPlugin.manifest

        // A missing manifest gives a Left with an empty message; otherwise fields are copied over,
        // with companyId turned into a String and build into a Long.
        val value = if (zenManifest == null) Either.Left("") else Either.Right(
            PluginManifest(
                zenManifest.id,
                zenManifest.companyId.toString(),
                zenManifest.build.toLong(),
                zenManifest.description,
                zenManifest.codeRequired,
                zenManifest.buildType,
                zenManifest.subscriptionRequired,
                zenManifest.api
            )
        )
        return value
    }

    @Suppress("UNCHECKED_CAST")
    override fun findPlugins(isOffline: Boolean): List<PluginInfo> {
        // Offline mode reads the stored list, and online mode downloads it, falling back to the
        // stored list on IOException; a null list throws at the !!, and the result is cast
        // unchecked to List<PluginInfo>.
        return (if (isOffline)
            ZenPluginManager.loadPluginList()!!
        else
            (try {
                ZenPluginManager.downloadPluginList()
            } catch (e: IOException) {
                ZenPluginManager.loadPluginList()
            })!!) as List<PluginInfo>
    }

}
