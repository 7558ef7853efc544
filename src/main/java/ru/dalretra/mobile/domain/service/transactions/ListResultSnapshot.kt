package ru.dalretra.mobile.domain.service.transactions

/**
 * A snapshot that changes nothing on the screen: no reload and no row or section changed.
 */
val ListResult.isEmptySnapshot: Boolean
    get() = updates.isEmpty
