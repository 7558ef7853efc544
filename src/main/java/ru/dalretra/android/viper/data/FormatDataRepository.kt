/*
 * Finds the ForeignFormat rows that apply to an SMS sender. The sender is matched to Phone rows
 * ignoring case, the companies of those phones are collected, and those companies' formats are
 * read through ObjectTable, sorted when an order is given. getSortedFormats caches one sorted list
 * per sender in this instance, while the other lookups query the database every time. The load and
 * lookup methods are open, so a subclass can replace the database access.
 */
package ru.dalretra.android.viper.data

import javax.inject.Inject
import ru.dalretra.android.domain.sms.SmsMessageSource
import ru.dalretra.android.tableobjects.ForeignFormat
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Phone
import ru.dalretra.android.viper.domain.repository.FormatRepository

open class FormatDataRepository @Inject
constructor() : FormatRepository, SmsMessageSource {

    // Filled only by getSortedFormats, where an empty list marks a sender that was already looked
    // up and has no formats. This class never clears it.
    private val mSortedFormats = HashMap<String, MutableList<ForeignFormat>>()

    // The cache key is the sender alone, so later calls for the same sender reuse the order set by
    // the first call's userCompanies. Returns null, never an empty list, when the sender has no
    // phones, companies or formats.
    override fun getSortedFormats(sender: String, userCompanies: List<Long>?): List<ForeignFormat>? {
        var formats: MutableList<ForeignFormat>? = mSortedFormats[sender]
        if (formats == null) {
            val companies = getCompany(sender)
            if (companies != null) {
                formats = loadFormats(companies, getSortCondition(userCompanies))
            }
            // This covers both "no companies" and a null search result, so a miss is cached too
            // and is not queried again.
            if (formats == null) {
                formats = ArrayList()
            }
            mSortedFormats[sender] = formats
        }
        if (formats.isEmpty()) {
            formats = null
        }
        return formats
    }

    // The formats of the companies whose phones send as this sender.
    override fun findMessages(from: String): List<ForeignFormat>? = getCompany(from)?.let { loadFormats(it, null) }

    // The sender's formats of companies the user has no account with.
    override fun findMessagesByAddresses(from: String, addresses: List<Long>): List<ForeignFormat>? =
        findMessages(from)?.filter { it.company !in addresses }

    // All of the sender's formats, the user's companies first.
    override fun findMessagesExcluding(from: String, excludedIds: List<Long>): List<ForeignFormat>? =
        getSortedFormats(from, excludedIds)

    // Example: userCompanies [3, 5] gives "company IN (3, 5) DESC, length(columns) -
    // length(replace(columns, ';', '')) + 1 DESC". The last term counts the ';'-separated parts,
    // so "a;b;c" scores 3. With a null or empty list, only the column count sets the order.
    private fun getSortCondition(userCompanies: List<Long?>?): String {
        // user's companies first, then formats with more columns
        return ((if (userCompanies != null && !userCompanies.isEmpty())
            "company IN (${userCompanies.filterNotNull().joinToString()}) DESC, "
        else "")
                + "length(columns) - length(replace(columns, ';', '')) + 1" + " DESC")
    }

    // Companies [3, 5] give "company IN (3,5)". getCompany returns null rather than an empty list,
    // so callers in this class never pass an empty collection.
    open fun loadFormats(companies: Collection<Long>, sortBy: String?): MutableList<ForeignFormat>? {
        var condition = ""
        for (company in companies) {
            if (condition.length > 0) {
                condition += ","
            }
            condition += company
        }
        condition = "company IN ($condition)"
        return ObjectTable.search(ForeignFormat::class.java, condition, arrayOf(), sortBy)
    }

    // Phones without a company are skipped. If no phone matches, or none has a company, the result
    // is null.
    open fun getCompany(sender: String): List<Long>? {
        val phones = loadPhones(sender)
        var companies: List<Long>? = null
        if (phones != null && !phones.isEmpty()) {
            val comp = ArrayList<Long>()
            for (phone in phones) {
                val company = phone.company
                if (company != null) {
                    comp.add(company)
                }
            }
            if (!comp.isEmpty()) {
                companies = comp
            }
        }
        return companies
    }

    open fun loadPhones(sender: String): MutableList<Phone>? {
        // Applying lower() to both sides lets the number match regardless of letter case.
        return ObjectTable.search(Phone::class.java, "lower(number) = lower(?)", Array<String>(1) { sender })
    }
}
