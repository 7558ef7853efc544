/*
 * Declares the read-only id, code and symbol of an instrument.
 */
package ru.dalretra.mobile.data.model

interface IInstrument {
    val id: String
    val code: String
    val symbol: String
}
