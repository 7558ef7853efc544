/*
 * Holds a Type plus an optional id, title, last scrape date and last scrape status, all as
 * read-only properties. Equality, hashing and the text form are written by hand over all five
 * properties, so two instances with the same values compare equal and hash alike.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.platform.PlatformDate as CalendarDay

class AccountVO(
    val type: Type,
    val id: String? = null,
    val title: String? = null,
    val lastScrapeDate: CalendarDay? = null,
    val lastScrapeStatus: Connection.Status? = null
) {

    override fun equals(other: Any?): Boolean =
        this === other || other is AccountVO && type == other.type && id == other.id &&
            title == other.title && lastScrapeDate == other.lastScrapeDate &&
            lastScrapeStatus == other.lastScrapeStatus

    /**
     * Folds the fields in declaration order with multiplier 31, using 0 for nulls, so it stays
     * consistent with the fields compared in equals.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (lastScrapeDate?.hashCode() ?: 0)
        return 31 * result + (lastScrapeStatus?.hashCode() ?: 0)
    }

    override fun toString(): String =
        "AccountVO(type=$type, id=$id, title=$title, lastScrapeDate=$lastScrapeDate, " +
            "lastScrapeStatus=$lastScrapeStatus)"

    enum class Type {
        CONNECTION,
        CONNECTION_PROMPT_HEADER,
        CONNECTION_SEPARATOR,
        CONNECTION_PROMPT,
        CONNECTION_PROMPT_SEPARATOR,
        CONNECTION_PROMPT_ALL
    }
}
