/*
 * Picks the icon shown for an account. Cash gets a wallet and debt gets a person, both as
 * theme-aware vector drawables. Any other type gets the small bank icon for bankId from BankIcons.
 */
package app.ui.graphics

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.model.entity.Account

object AccountIcons {

    fun getAccountIcon(context: Context, type: Account.Type, bankId: String?): Drawable? {
        return when (type) {
            Account.Type.CASH -> VectorDrawableCompat.create(context.resources, R.drawable.ic_wallet, context.theme)
            Account.Type.DEBT -> VectorDrawableCompat.create(context.resources, R.drawable.ic_person, context.theme)
            else -> BankIcons.getSmallBankIcon(context, bankId)
        }
    }
}
