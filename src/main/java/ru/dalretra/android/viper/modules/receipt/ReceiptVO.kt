/*
 * One receipt list row. type decides which fields are used: TOTAL uses title, sum and date; ITEM
 * uses title, sum, price and quantity; TAG uses id, title, icon, color and sum.
 */
package ru.dalretra.android.viper.modules.receipt

import java.math.BigDecimal
import java.util.Date

class ReceiptVO {
    lateinit var type: SectionType
    lateinit var title: String
    /**
     * Set only for TOTAL rows, so reading it on other rows throws.
     */
    lateinit var date: Date
    var sum = BigDecimal.ZERO
    var price = BigDecimal.ZERO
    var quantity = BigDecimal.ZERO
    var id: String? = null
    var selected = false
    var tagIcon: Int? = null
    var tagColor: Int? = null

    enum class SectionType {
        TOTAL, TAG, ITEM, FOOTER
    }
}
