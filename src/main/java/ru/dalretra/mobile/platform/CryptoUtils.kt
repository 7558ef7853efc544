package ru.dalretra.mobile.platform

/**
 * Masking with 0xff makes negative bytes print as 80..ff, and padding keeps two digits: byte -1
 * gives "ff", byte 10 gives "0a".
 */
fun ByteArray.toHexString(): String = joinToString("") {
    it.toInt().and(0xff).toString(16).padStart(2, '0')
}
