/*
 * Wraps java.util.Date, taking ordering, equality and hash from its millisecond time. It is
 * serialized as that millisecond count through CalendarDateSerializer. The no-argument constructor
 * captures the current time.
 */
package ru.dalretra.mobile.platform

import java.util.Date
import kotlinx.serialization.Serializable

@Serializable(with = CalendarDateSerializer::class)
class PlatformDate(val date: Date) : Comparable<PlatformDate> {
    constructor() : this(Date())
    constructor(millis: Long) : this(Date(millis))

    val timeMillis: Long
        get() = date.time

    override operator fun compareTo(other: PlatformDate) = date.compareTo(other.date)
    override fun equals(other: Any?) = if (other is PlatformDate) date == other.date else super.equals(other)
    override fun hashCode() = date.hashCode()
    override fun toString(): String = date.toString()
}
