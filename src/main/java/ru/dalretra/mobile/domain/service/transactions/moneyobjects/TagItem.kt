/*
 * Wraps a tag as a keyed item for timeline money objects: getKey returns the id, toString shows
 * the title, and equals and hashCode compare all five values, so two items sharing an id but
 * differing in title or sortOrder are not equal.
 */
package ru.dalretra.mobile.domain.service.transactions.moneyobjects

import ru.dalretra.mobile.domain.model.entity.Tag

class TagItem(
    private val itemId: String,
    val title: String,
    val name: String,
    val parentName: String?,
    val sortOrder: Int?
) : MoneyObjectKey(itemId) {

    /**
     * parentName takes the tag's own icon, or the parent's icon when the tag has none; sortOrder
     * is the color converted with toInt, and null when color is null.
     */
    constructor(tag: Tag) :
        this(
            itemId = tag.id,
            title = tag.displayTitle,
            name = tag.title,
            parentName = tag.icon ?: tag.parent?.icon,
            sortOrder = tag.color?.toInt()
        )

    override fun getKey(): String {
        return itemId
    }

    override fun toString(): String {
        return title
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagItem) return false

        if (itemId != other.itemId) return false
        if (title != other.title) return false
        if (name != other.name) return false
        if (parentName != other.parentName) return false
        if (sortOrder != other.sortOrder) return false

        return true
    }

    /**
     * Combines the same five values that equals compares, with null fields counting as 0, so equal
     * items hash alike.
     */
    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (parentName?.hashCode() ?: 0)
        result = 31 * result + (sortOrder?.hashCode() ?: 0)
        return result
    }
}
