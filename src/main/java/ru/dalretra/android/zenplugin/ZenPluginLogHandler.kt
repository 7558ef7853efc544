/*
 * Caches log file contents per path, reading them decrypted through the plugin once and keeping
 * the cache in step with every write.
 */
package ru.dalretra.android.zenplugin

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

class ZenPluginLogHandler(private val context: Context) {

    companion object {
        /**
         * One Handler on a lazily started background thread, shared by all instances.
         */
        val handler: Handler by lazy {
            Handler(HandlerThread("ru.dalretra.pluginlogs.encryption").apply {
                start()
            }.looper)
        }
    }

    private val contentCache = HashMap<String, String?>()

    fun readLog(plugin: ZenPlugin, filePath: String): String? {
        // containsKey lets a cached null also skip another decrypting read.
        if (contentCache.containsKey(filePath)) {
            return contentCache[filePath]
        }
        val content = plugin.readDecrypted(filePath, true)
        contentCache[filePath] = content
        return content
    }

    fun writeLog(plugin: ZenPlugin, content: String?, filePath: String) {
        // The cache is updated before saving, so later reads return this content even if saving
        // throws.
        contentCache[filePath] = content
        plugin.saveFileIn(content, filePath, true, context)
    }
}
