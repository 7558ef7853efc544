/*
 * Declares lookup of a sorted foreign-format list by sender and user company ids; the result may
 * be null.
 */
package ru.dalretra.android.viper.domain.repository

import ru.dalretra.android.tableobjects.ForeignFormat

interface FormatRepository {
    fun getSortedFormats(sender: String, userCompanies: List<Long>?): List<ForeignFormat>?
}
