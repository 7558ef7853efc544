/*
 * Turns a JSON array like the example below into PluginInfo values by decoding it with a kotlinx
 * array serializer and then copying each entry across.
 */
package ru.dalretra.android.zenplugin

import kotlinx.serialization.builtins.ArraySerializer
import ru.dalretra.mobile.data.plugin.PluginInfo
import ru.dalretra.mobile.platform.Json

/* Expected JSON example
[
    {
        "id": "example.plugin",
        "company": 1,
        "numberOfCurrentUsers": 1,
        "isSubscriptionRequired": false
    }
]
 */
object PluginInfoParser {
    @JvmStatic
    fun parse(json: String): List<PluginInfo> {
        // Kotlin arrays need their runtime element type, so ArraySerializer takes the element
        // class along with its serializer.
        val serializer = ArraySerializer(PluginInfoListItem::class, PluginInfoListItem.serializer())
        return Json.decode<Array<PluginInfoListItem>>(serializer, json).map {
            // The numeric company becomes a string, so 1 becomes "1".
            PluginInfo(
                id = it.id,
                company = it.company.toString(),
                numberOfCurrentUsers = it.numberOfCurrentUsers,
                isSubscriptionRequired = it.isSubscriptionRequired
            )
        }
    }
}
