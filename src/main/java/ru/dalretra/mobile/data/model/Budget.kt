/*
 * Models a monthly budget with income and outcome amounts and lock flags, whose id encodes the
 * month plus either one tag or the all-tags total. The id is parsed into a Type once, when the
 * object is built. The date and tag properties are derived from that Type on every read. Filter
 * matches budgets by a set of types and by date, income and outcome ranges.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.Decimal

class Budget(
    context: ManagedObjectContext,
    objectId: ManagedObjectId
) : ManagedObject(context, objectId) {

    var income by Property<Decimal>()
    var incomeLock by Property<Boolean>()
    var outcome by Property<Decimal>()
    var outcomeLock by Property<Boolean>()

    val type: Type = Type.fromId(id)

    override fun awakeFromInsert() {
        super.awakeFromInsert()
        // New inserts start at zero with both locks off, and the base setup runs first.
        income = Decimal.zero
        incomeLock = false
        outcome = Decimal.zero
        outcomeLock = false
    }

    sealed class Type {

        companion object {
            private const val zeroUuid = "00000000-0000-0000-0000-000000000000"

            // Id format: "<tagId, "null" or zero uuid>#<year>-<month>-<day>"
            fun fromId(id: String): Type {
                // Exactly one '#' and exactly two '-' after it are required, otherwise
                // IllegalArgumentException is thrown. A non-numeric year or month makes toInt
                // throw; only year and month are kept, and the day is never read.
                val splitType = id.split("#")
                if (splitType.size != 2) throw IllegalArgumentException("could not parse Budget.Type string $id")
                val splitPeriod = splitType[1].split("-")
                if (splitPeriod.size != 3) throw IllegalArgumentException("could not parse Budget.Type string $id")
                val period = Period(splitPeriod[0].toInt(), splitPeriod[1].toInt())
                // The zero uuid marks the total across tags, and the literal text "null" becomes a
                // null tagId.
                return if (splitType[0] == zeroUuid) {
                    MonthTagTotal(month = period)
                } else {
                    MonthTag(
                        month = period,
                        tagId = splitType[0].let { if (it == "null") null else it })
                }
            }
        }

        data class MonthTag(
            val month: Period,
            val tagId: String?
        ) : Type()

        data class MonthTagTotal(
            val month: Period
        ) : Type()

        /**
         * Inverse of fromId: the month is padded to two digits, so 3 becomes 03, and the day is
         * always 01. A null tagId is written as "null", which fromId reads back as null.
         */
        fun toId(): String {
            return when (this) {
                is MonthTag -> "${tagId}#${month.year}-${month.month.toString().padStart(2, '0')}-01"
                is MonthTagTotal -> "${zeroUuid}#${month.year}-${month.month.toString().padStart(2, '0')}-01"
            }
        }
    }

    val date: Date2
        get() = when (val type = type) {
            is Type.MonthTag -> type.month.toDate()
            is Type.MonthTagTotal -> type.month.toDate()
        }

    /**
     * Looked up through the owning context on each read; the total type and a null tagId give no
     * tag.
     */
    val tag: Tag?
        get() = when (val type = type) {
            is Type.MonthTag -> if (type.tagId != null) this.context.getObject(
                ManagedObjectId(
                    Model.of<Tag>(),
                    type.tagId
                )
            ) else null
            is Type.MonthTagTotal -> null
        }

    class Filter : ManagedObject.Filter<Budget> {
        val type: Set<Type>?
        val date: Range<Date2>
        val income: Range<Decimal>
        val outcome: Range<Decimal>

        constructor(
            user: String?,
            type: Set<Type>? = null,
            date: Range<Date2> = Range<Date2>(),
            income: Range<Decimal> = Range<Decimal>(),
            outcome: Range<Decimal> = Range<Decimal>()
        ) {
            this.user = user
            this.type = type?.toSet()
            this.date = date
            this.income = income
            this.outcome = outcome
        }

        constructor(filter: Filter) : super(filter) {
            this.type = filter.type
            this.date = filter.date
            this.income = filter.income
            this.outcome = filter.outcome
        }

        override fun test(managedObject: Budget): Boolean {
            if (!super.test(managedObject)) return false
            // A null type set admits every type, while an empty set admits none. An empty range
            // skips its check, so the default ranges test nothing beyond the base filter.
            return type?.contains(managedObject.type)?.not() != true &&
                (!date.isNotEmpty() || date.contains(managedObject.date)) &&
                (!income.isNotEmpty() || income.contains(managedObject.income)) &&
                (!outcome.isNotEmpty() || outcome.contains(managedObject.outcome))
        }
    }
}
