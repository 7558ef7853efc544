package ru.dalretra.android.tableobjects

import java.math.BigDecimal
import java.util.Collections
import java.util.Date
import java.util.HashMap

/**
 * Receipt data; the field comments describe each value.
 */
class TransactionReceipt() {
    /** название продавца  */
    var merchant: String? = null
    var comment: String? = null
    var payee: String? = null
    /** ИНН продавца  */
    var inn: String? = null
    var address: String? = null
    var cardSum: BigDecimal? = null
    var cashSum: BigDecimal? = null
    /** сумма по чеку  */
    lateinit var sum: BigDecimal
    /** дата-время чека  */
    lateinit var date: Date
    /** НДС  */
    var tax: BigDecimal? = null
    /** комиссия на стоимость покупки  */
    var fee: BigDecimal? = null
    /** список позиций, входящих в чек  */
    var items: MutableList<Item>? = null

    /** позиция чека  */
    class Item {
        /** название позиции  */
        lateinit var name: String
        /**
         * Like name, these lateinit fields throw if read before being set.
         */
        lateinit var price: BigDecimal // price - цена за единицу товара
        lateinit var sum: BigDecimal // sum - сумма
        lateinit var quantity: BigDecimal
    }

    /**
     * Starts false for every new receipt.
     */
    var processed: Boolean = false

    companion object {
        /**
         * Shared by all receipts. Single calls are synchronized, but iterating it needs a
         * synchronized block on the map.
         */
        val cache: MutableMap<Any, Any> = Collections.synchronizedMap(HashMap<Any, Any>())
    }
}
