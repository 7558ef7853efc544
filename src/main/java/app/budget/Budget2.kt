/*
 * Holds one month's budget figures: income and outcome amounts, a lock flag for each, and a
 * forecast flag for each. The budget is either for one tag or for a month total. Each stored
 * property is read and written through PropertyDelegate, using a PropertyKey from the companion
 * object. The object's id is parsed into a BudgetType, which supplies the month start date and,
 * for a tag budget, the Tag2 fetched from the same context.
 */
package app.budget

import delegates.PropertyDelegate
import delegates.PropertyKey
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Tag2
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

class Budget2(context: ManagedObjectContext, objectId: ManagedObjectId) : ManagedObject(context, objectId) {
	var income: Decimal by PropertyDelegate(incomeAccessor)
	var incomeLock: Boolean by PropertyDelegate(incomeLockAccessor)
	var outcome: Decimal by PropertyDelegate(outcomeAccessor)
	var outcomeLock: Boolean by PropertyDelegate(outcomeLockAccessor)
	var isIncomeForecast: Boolean by PropertyDelegate(incomeForecastAccessor)
	var isOutcomeForecast: Boolean by PropertyDelegate(outcomeForecastAccessor)
	/**
	 * Parsed once from the object id when the object is built, so a malformed id makes
	 * construction throw.
	 */
	val type = BudgetType.parse(id)

	val platformDate: PlatformDate get() {
		return when(val t = type) {
			is BudgetType.MonthTag -> t.month.startDate
			is BudgetType.MonthTagTotal -> t.month.startDate
		}
	}

	/**
	 * Only a MonthTag with a non-null tagId yields a tag, fetched from this object's context by a
	 * Tag2 id built from that tagId; every other case gives null.
	 */
	val tag: Tag2? get() {
		return (type as? BudgetType.MonthTag)?.tagId?.let {
			context.getObject(ManagedObjectId(Model.fromClass(Tag2::class), it)) as Tag2?
		}
	}

	override fun clearChanged() {
		super.clearChanged()
		// Resets all six stored values to zero or false once the base clearChanged has run.
		income = Decimal.zero
		incomeLock = false
		outcome = Decimal.zero
		outcomeLock = false
		isIncomeForecast = false
		isOutcomeForecast = false
	}

	sealed class BudgetType {
		companion object {
			private val emptyId = "00000000-0000-0000-0000-000000000000"

			// Parses keys of the form "<tagId>#<year>-<month>-01"
			fun parse(id: String): BudgetType {
				val c = id.split("#")
				if (c.size != 2) {
					throw IllegalArgumentException("could not parse Budget.Type string $id")
				}
				// For "t#7-3-01" the parts are "7", "3" and "01", giving year 7 and month 3; the
				// day part is never read, and a non-numeric year or month throws
				// NumberFormatException from toInt.
				val d = c[1].split("-")
				if (d.size != 3) {
					throw IllegalArgumentException("could not parse Budget.Type string $id")
				}
				val month = MonthPeriod(d[0].toInt(), d[1].toInt())
				return if (c[0] == emptyId) {
					MonthTagTotal(month)
				} else {
					// The literal text "null" maps back to a null tagId, matching what toKey
					// writes when tagId is null.
					val tagId = if (c[0] != "null") c[0] else null
					MonthTag(month, tagId)
				}
			}
		}

		data class MonthTagTotal(val month: MonthPeriod) : BudgetType()
		data class MonthTag(val month: MonthPeriod, val tagId: String?) : BudgetType()

		fun toKey(): String {
			return when (this) {
				is MonthTagTotal -> "$emptyId#${month.year}-${month.month.toString().padStart(2, '0')}-01"
				is MonthTag -> "$tagId#${month.year}-${month.month.toString().padStart(2, '0')}-01"
			}
		}
	}

	companion object {
		/**
		 * Each key reads its property after casting the object to Budget2, so any other managed
		 * object type throws ClassCastException.
		 */
		val incomeAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Budget2).income }
		val incomeLockAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Budget2).incomeLock }
		val outcomeAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Budget2).outcome }
		val outcomeLockAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Budget2).outcomeLock }
		val incomeForecastAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Budget2).isIncomeForecast }
		val outcomeForecastAccessor: PropertyKey = object : PropertyKey { override fun read(managedObject: ManagedObject): Any? = (managedObject as Budget2).isOutcomeForecast }
	}
}
