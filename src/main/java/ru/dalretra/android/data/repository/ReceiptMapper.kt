/*
 * Converts a stored transaction receipt into the shared Receipt model: text fields are copied as
 * they are, the date is rebuilt from its time value and every amount is wrapped in Decimal.
 */
@file:JvmName("ReceiptMapper")

package ru.dalretra.android.data.repository

import ru.dalretra.android.tableobjects.TransactionReceipt
import ru.dalretra.mobile.data.dto.Receipt
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Card and cash parts and items stay null when absent, and every amount becomes a Decimal.
 */
fun toReceipt(receipt: TransactionReceipt): Receipt = mapReceipt(receipt)

private fun mapReceipt(receipt: TransactionReceipt): Receipt {
    return Receipt(
        sum = Decimal(receipt.sum),
        date = PlatformDate(receipt.date.time),
        inn = receipt.inn,
        payee = receipt.payee,
        address = receipt.address,
        cashSum = receipt.cashSum?.let { Decimal(it) },
        cardSum = receipt.cardSum?.let { Decimal(it) },
        items = receipt.items?.map { item ->
            Receipt.Item(
                name = item.name,
                price = Decimal(item.price),
                sum = Decimal(item.sum),
                quantity = Decimal(item.quantity)
            )
        }
    )
}
