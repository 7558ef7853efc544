/*
 * Returns a fresh random UUID string on every call.
 */
package ru.dalretra.mobile.platform

import java.util.UUID

object UuidGenerator {

    fun newUuid(): String = UUID.randomUUID().toString()
}
