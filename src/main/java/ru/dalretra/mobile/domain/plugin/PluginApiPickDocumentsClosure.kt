/*
 * Shows the platform document picker and turns each picked file into an instance of the plugin's
 * document class, returning them as a JS array. If the picker throws, the failure is logged and
 * null is returned instead of an array.
 */
package ru.dalretra.mobile.domain.plugin

import unnamed.DocumentFile
import unnamed.JsCallScope
import unnamed.JsInstance
import unnamed.JsValue
import unnamed.PluginLog
import unnamed.PluginUi
import unnamed.attach
import unnamed.newArray
import unnamed.newInstance

internal class PluginApiPickDocumentsClosure(
    private val ui: PluginUi,
    private val mimeTypes: List<String>,
    private val allowMultipleSelection: Boolean,
    private val pluginApi: PluginApi,
) : suspend (JsCallScope) -> JsValue? {
    override suspend fun invoke(scope: JsCallScope): JsValue? {
        // An empty selection produces an empty JS array, not null.
        val documents = try {
            ui.pickDocuments(mimeTypes, allowMultipleSelection)
        } catch (e: Exception) {
            PluginLog.error("[INU] Could not pick documents", e)
            return null
        }
        return scope.newArray(
            documents.map { (name, rawData) ->
                val document = DocumentFile(rawData.size, 0, name, rawData)
                val documentClass = pluginApi.documentClass
                val instance = scope.newInstance(documentClass) as JsInstance
                // attach binds the Kotlin DocumentFile to the new JS instance under documentClass.
                scope.attach(instance, document, documentClass)
                instance
            },
        )
    }
}
