/*
 * Implements Localizer by returning the lowercase-or-upper hex form of the MD5 digest of the
 * string's UTF-8 bytes, falling back to the initial empty value if MD5 is unavailable.
 */
package ru.dalretra.android.support

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import ru.dalretra.mobile.platform.Localizer
import ru.dalretra.mobile.platform.toHexString

class Md5Hasher : Localizer {
    override fun localize(value: String): String {
        var part = ""
        try {
            val m = MessageDigest.getInstance("MD5")
            m.update(value.toByteArray())
            part = m.digest().toHexString()
        } catch (ignored: NoSuchAlgorithmException) {
        }
        return part
    }
}
