/*
 * Pairs a property key with a direction for ordering fetched objects.
 */
package ru.dalretra.mobile.domain.model

import delegates.PropertyKey

data class SortDescriptor(val key: PropertyKey, val ascending: Boolean)
