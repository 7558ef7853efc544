/*
 * Builds a serializable category record, marked as a tag, an account or a payee, from domain
 * entities. The companion factories map each source's fields onto id, title, icon, name and parent
 * id.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag2

@Serializable
data class CategoryDO(
    val type: Type,
    val id: String,
    val title: String,
    val icon: String? = null,
    val name: String? = null,
    val parentId: String? = null
) {
    enum class Type {
        TAG,
        ACCOUNT,
        PAYEE
    }

    companion object {

        /**
         * A null account still yields an ACCOUNT category, with a fixed placeholder id and an
         * empty title.
         */
        fun fromAccount(account: Account?): CategoryDO {
            val uuidAllZero = "00000000-0000-0000-0000-000000000001"
            return CategoryDO(
                Type.ACCOUNT,
                account?.id ?: uuidAllZero,
                (account?.title ?: "")
            )
        }

        /**
         * The id joins the payee title and the instrument id with a space, so one payee title
         * under two instruments gives two distinct ids.
         */
        fun fromPayee(payee: AccountId.PayeeId): CategoryDO {
            return CategoryDO(
                Type.PAYEE,
                "${payee.payee.title} ${payee.instrumentId}",
                (payee.payee.title)
            )
        }

        /**
         * A null tag yields a fixed placeholder id, an empty title and null for the other fields.
         * A tag without its own icon takes its parent's icon.
         */
        fun fromTag(tag: Tag2?): CategoryDO {
            val uuidAllZero = "00000000-0000-0000-0000-000000000000"
            return CategoryDO(
                Type.TAG,
                tag?.id ?: uuidAllZero,
                (tag?.displayTitle ?: ""),
                tag?.icon ?: tag?.parent?.icon,
                tag?.title,
                tag?.parent?.id
            )
        }
    }
}
