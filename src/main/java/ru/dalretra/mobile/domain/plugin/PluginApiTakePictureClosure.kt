/*
 * Asks the plugin host to take a picture in the requested format and returns it to the script as a
 * new object of the plugin API's picture class, with the picture data bound to it.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.android.zenplugin.PluginHost
import unnamed.JsBinding
import unnamed.JsContext
import unnamed.JsNull
import unnamed.JsObject
import unnamed.JsObjects
import unnamed.Logger
import unnamed.PictureData
import unnamed.PluginUi

internal class PluginApiTakePictureClosure(
    private val ui: PluginUi,
    private val format: String,
    private val pluginApi: PluginApi
) : suspend (JsContext) -> Any? {

    override suspend fun invoke(context: JsContext): Any? {
        // A host exception is logged and returns a Kotlin null, while a null result from the host
        // becomes script null.
        val pair = try {
            (ui as PluginHost).takePicture(format)
        } catch (ex: Exception) {
            Logger.error("[INU] Could not take picture", ex)
            return null
        }
        if (pair == null) {
            return JsNull.of(context)
        }
        val bytes = pair.e() as ByteArray
        val pictureType = pair.d() as String
        // The byte array's length goes in as the first argument, so a 2048-byte image passes 2048.
        val picture = PictureData(bytes.size, 0, pictureType, bytes)
        val pictureClass = pluginApi.pictureClass
        // Wrap the picture into a new script object of the picture class
        val jsObject = JsObjects.newInstance(context, pictureClass) as JsObject
        // The data is attached under the same picture class that created the object.
        JsBinding.attach(context, jsObject, picture, pictureClass)
        return jsObject
    }
}
