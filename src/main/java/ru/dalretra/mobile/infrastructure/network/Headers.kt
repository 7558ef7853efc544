/*
 * Finds a header by exact name first, otherwise by case-insensitive scan, returning the first
 * match.
 */
package ru.dalretra.mobile.infrastructure.network

class Headers(private val headers: Map<String, String?>) {
    fun getHeader(name: String): String? {
        return headers[name]
            ?: headers.entries.find { it.key.equals(name, ignoreCase = true) }?.value
    }
}
