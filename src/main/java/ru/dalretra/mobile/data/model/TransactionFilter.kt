/*
 * Holds a saved transaction filter as a managed object: the transaction type, the period results
 * group by, a date range, and sets of accounts, tags, merchants and payees to include or exclude.
 * Every field is a delegated property of the object, and a new object starts as type ANY grouped
 * by MONTH.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.PlatformDate as Date

class TransactionFilter : ManagedObject {
    enum class Type {
        OUTCOME, INCOME, TRANSFER, ANY, DEBT, LOAN
    }
    enum class GroupPeriod {
        MONTH, WEEK
    }
    enum class Source {
        TIMELINE, TAG_REPORT, TREND, BUBBLE_CHART, ACCOUNTS
    }

    enum class Group { TAG, PAYEE }

    constructor(context: ManagedObjectContext, objectId: ManagedObjectId) : super(context, objectId)

    var type by Property<Type>()
    var groupPeriod by Property<GroupPeriod>()
    var title by Property<String?>()
    var source by Property<Source?>()

    var fromDate by Property<Date?>()
    var toDate by Property<Date?>()
    var lastUsed by Property<Date?>()

    /**
     * A null set here leaves that dimension unset, which differs from an empty set.
     */
    var accounts by Property<Set<String>?>()
    var tags by Property<Set<String>?>()
    var excludeTags by Property<Set<String>?>()
    var merchants by Property<Set<String>?>()
    var payees by Property<Set<String>?>()
    var excludedPayees by Property<Set<String>?>()

    /**
     * Sets the two non-null enum fields when the object is first inserted, so they hold a value
     * before any read.
     */
    override fun awakeFromInsert() {
        super.awakeFromInsert()
        type = Type.ANY
        groupPeriod = GroupPeriod.MONTH
    }

    class Filter : ManagedObject.Filter<TransactionFilter>() {
        override fun test(managedObject: TransactionFilter): Boolean {
            // Adds no condition beyond the base filter's test.
            if (!super.test(managedObject)) {
                return false
            }
            return true
        }
    }
}
