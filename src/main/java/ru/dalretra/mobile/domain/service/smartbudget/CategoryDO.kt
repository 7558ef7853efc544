/*
 * Serializable category value made by the Factory companion from either an account or a tag.
 */
package ru.dalretra.mobile.domain.service.smartbudget

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Tag

@Serializable
data class CategoryDO(
    val type: Type,
    val id: String,
    val title: String,
    val icon: String? = null,
    val name: String? = null,
    val parentId: String? = null
) {
    companion object Factory {
        fun createFromAccount(account: Account) = CategoryDO(
            Type.ACCOUNT,
            account.id,
            account.title
        )

        /**
         * Returns null for a null tag. A tag without its own icon takes its parent's icon, and
         * displayTitle goes into title while the tag's raw title goes into name.
         */
        fun createFromTag(tag: Tag?) = tag?.let {
            CategoryDO(
                Type.TAG,
                it.id,
                it.displayTitle,
                it.icon ?: it.parent?.icon,
                it.title,
                it.parent?.id
            )
        }
    }

    enum class Type { TAG, ACCOUNT }
}
