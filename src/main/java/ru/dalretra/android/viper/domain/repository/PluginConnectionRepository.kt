/*
 * Declares access to plugin connections: listing all of them or only the auto-import ones,
 * fetching one by id (null if absent), and marking a plugin as fatal, which may throw.
 */
package ru.dalretra.android.viper.domain.repository

import ru.dalretra.android.tableobjects.PluginConnection

interface PluginConnectionRepository {
    fun getAllPluginConnectionsData(): List<PluginConnection>

    fun getAutoImportConnections(): List<PluginConnection>

    fun getPluginConnectionData(id: String): PluginConnection?

    @Throws(Exception::class)
    fun setAsFatal(pluginId: String)

}
