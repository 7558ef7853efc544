package localization

import android.content.Context
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.presentation.LocalizedStrings

/**
 * Hands out the app's strings, plurals and string arrays, looked up by resource name in the
 * Android resources; CoreModule binds them as LocalizedStrings.
 */
object Scheduler {
    @JvmStatic
    fun getLocalizedStrings(): LocalizedStrings = AndroidLocalizedStrings(DalreTra.getAppContext())
}

private class AndroidLocalizedStrings(private val context: Context) : LocalizedStrings {
    private fun id(key: String, type: String): Int =
        context.resources.getIdentifier(key, type, context.packageName).takeIf { it != 0 }
            ?: error("String resource not found: $key")

    override fun getStringArray(key: String): Array<String> = context.resources.getStringArray(id(key, "array"))

    override fun getQuantityString(key: String, i: Int, vararg format: Any?): String =
        context.resources.getQuantityString(id(key, "plurals"), i, *format)

    override fun getString(key: String, vararg format: Any?): String =
        context.resources.getString(id(key, "string"), *format)
}
