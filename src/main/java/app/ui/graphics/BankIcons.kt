/*
 * Resolves bank and country images by building a drawable resource name from an id and looking it
 * up by name at runtime. loadIcon does the lookup and falls back to a given resource when the name
 * is null or unknown. It logs any exception and returns null. getBankIconId repeats the lookup
 * without the try and returns a resource id instead.
 */
package app.ui.graphics

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat as ResourceDrawables
import ru.dalretra.android.R
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import java.util.Locale

object BankIcons {

    private fun loadIcon(context: Context?, iconName: String?, fallbackRes: Int?): Drawable? {
        return try {
            if (context == null) {
                return null
            }
            // getIdentifier yields 0 for an unknown name, and a null name is treated the same way,
            // so both reach the fallback.
            val resId = iconName?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
            when {
                resId != 0 -> ResourceDrawables.getDrawable(context, resId)
                fallbackRes != null -> ResourceDrawables.getDrawable(context, fallbackRes)
                else -> null
            }
        } catch (ex: Exception) {
            PlayServicesModule.getPlayServicesCallback().logException(ex)
            null
        }
    }

    fun getCountryIcon(context: Context?, countryCode: String?): Drawable? {
        // For example, code "RU" looks up country_ru; there is no fallback, so an unknown code
        // gives null.
        val iconName = countryCode?.lowercase(Locale.ROOT)?.let { "country_$it" }
        return loadIcon(context, iconName, null)
    }

    fun getBankIcon(context: Context?, bankId: String?): Drawable? {
        val iconName = bankId?.let { "ic_bank_${it}_54px" }
        return loadIcon(context, iconName, R.drawable.ic_unknown_bank_54px)
    }

    fun getBankIconId(resources: Resources, bankId: String?, packageName: String): Int {
        val iconName = bankId?.let { "ic_bank_${it}_54px" }
        val resId = iconName?.let { resources.getIdentifier(it, "drawable", packageName) } ?: 0
        return if (resId == 0) R.drawable.ic_unknown_bank_54px else resId
    }

    /**
     * Uses the same 54px name as getBankIcon and differs only in its 24px fallback.
     */
    fun getSmallBankIcon(context: Context?, bankId: String?): Drawable? {
        val iconName = bankId?.let { "ic_bank_${it}_54px" }
        return loadIcon(context, iconName, R.drawable.ic_unknown_bank_24px)
    }
}
