/*
 * Reads and updates rows of the plugin_connection table with raw SQL on the database from
 * WorkWithDataBase. A row marked fatal = 'true' drops out of getAllPluginConnectionsData, and so
 * out of getAutoImportConnections, but getPluginConnectionData still returns it by id. Read errors
 * are sent to DalreTra.reportException instead of reaching the caller, while setAsFatal lets its
 * errors propagate.
 */
package ru.dalretra.android.viper.data

import android.database.Cursor
import ru.dalretra.android.DalreTra
import ru.dalretra.android.database.WorkWithDataBase
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository

class PluginConnectionDataRepository : PluginConnectionRepository {

    /**
     * Rows whose fatal column is NULL also count as not fatal. On any error, the rows read so far
     * are returned.
     */
    override fun getAllPluginConnectionsData(): List<PluginConnection> {
        val query = "SELECT pluginID, id, autoImport FROM `plugin_connection` WHERE fatal IS NULL OR fatal = 'false'"
        val pluginData = ArrayList<PluginConnection>()
        var cursor: Cursor? = null
        try {
            cursor = WorkWithDataBase.getDb().rawQuery(query, null)
            while (cursor.moveToNext()) {
                pluginData.add(getConnectionDataFromCursor(cursor))
            }
        } catch (e: Exception) {
            DalreTra.reportException(e)
        } finally {
            cursor?.close()
        }
        return pluginData
    }

    /**
     * Returns null when no row has this id or when the query fails.
     */
    override fun getPluginConnectionData(id: String): PluginConnection? {
        val query = "SELECT pluginID, id, autoImport FROM `plugin_connection` WHERE id = ? LIMIT 1"
        var connection: PluginConnection? = null
        var cursor: Cursor? = null
        try {
            val args = arrayOf(id)
            cursor = WorkWithDataBase.getDb().rawQuery(query, args)
            if (cursor.moveToFirst()) {
                connection = getConnectionDataFromCursor(cursor)
            }
        } catch (e: Exception) {
            DalreTra.reportException(e)
        } finally {
            cursor?.close()
        }
        return connection
    }

    /**
     * Column indexes 0, 1 and 2 follow the SELECT order pluginID, id, autoImport used by both
     * queries. A NULL autoImport becomes false.
     */
    private fun getConnectionDataFromCursor(cursor: Cursor): PluginConnection {
        val connection = PluginConnection()
        connection.pluginID = ObjectTable.readCursor(String::class.java, cursor, 0) as String?
        connection.id = ObjectTable.readCursor(String::class.java, cursor, 1) as String?
        connection.autoImport = (ObjectTable.readCursor(Boolean::class.java, cursor, 2) as Boolean?)
                ?: false
        return connection
    }

    /**
     * Matches the row by its id column. Exceptions from execSQL reach the caller.
     */
    @Throws(Exception::class)
    override fun setAsFatal(pluginId: String) {
        val action = "UPDATE `plugin_connection` SET fatal = 'true' WHERE id = ?"
        val db = WorkWithDataBase.getDb()
        db.execSQL(action, arrayOf(pluginId))
    }

    override fun getAutoImportConnections(): List<PluginConnection> {
        return getAllPluginConnectionsData()
                .filter { it.autoImport }
    }
}
