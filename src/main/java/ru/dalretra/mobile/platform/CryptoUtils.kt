package ru.dalretra.mobile.platform

/**
 * Masking with 0xff makes negative bytes print as 80..ff, and padding keeps two digits: byte -1
 * gives "ff", byte 10 gives "0a".
 */
fun ByteArray.toHexString(): String = joinToString("") {
    it.toInt().and(0xff).toString(16).padStart(2, '0')
}

/**
 * Turns a key into its SHA-256 digest in hex, so equal keys give equal ids without showing the key.
 */
class CryptoUtils : Localizer {
    override fun localize(key: String): String =
        java.security.MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)).toHexString()
}
