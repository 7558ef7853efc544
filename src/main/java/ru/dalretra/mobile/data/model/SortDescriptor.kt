/*
 * Pairs a sort key with a direction, ascending unless stated otherwise.
 */
package ru.dalretra.mobile.data.model

data class SortDescriptor(val key: String, val ascending: Boolean = true)
