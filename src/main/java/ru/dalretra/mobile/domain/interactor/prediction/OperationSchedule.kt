/*
 * Keeps scheduled operations in one list per day, starting at fromDate, together with a separate
 * list of marker operations. Operations enter the day lists through add2, or through update, which
 * turns predicted operations into scheduled ones unless a close marker already covers them. all,
 * groupPositive and groupNegative read the day lists and build new collections on each access.
 * match pulls the closest fitting operation out of the lists for each payment, so the same
 * operation is not returned twice.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.addDays
import ru.dalretra.mobile.platform.daysSince
import prediction.OperationTag
import prediction.PredictedOperation
import prediction.ScheduledOperation
import kotlin.math.abs

internal class OperationSchedule(private val fromDate: PlatformDate, count: Int) {
	/**
	 * Index i holds operations dated fromDate plus i days.
	 */
	private val buckets = Array(count) { mutableListOf<ScheduledOperation>() }
	private val markers = mutableListOf<ScheduledOperation>()

	fun addMarkers(markers: List<ScheduledOperation>) {
		this.markers.addAll(markers)
	}

	/**
	 * Operations dated before fromDate, or count or more days after it, are silently dropped.
	 */
	fun add2(operation: ScheduledOperation) {
		val index = operation.date.daysSince(this.fromDate)
		if (index in 0 until buckets.size) {
			buckets[index].add(operation)
		}
	}

	val all: List<ScheduledOperation>
		get() = mutableListOf<ScheduledOperation>().apply {
			buckets.forEach { addAll(it) }
		}


	val groupPositive get() = HashMap<OperationTag, MutableList<ScheduledOperation>>().apply {
		buckets.forEach { list ->
			list.forEach { op ->
				if (sign(op.amount) > 0) this.getOrPut(op.tag) { mutableListOf() }.add(op)
			}
		}
	}

	val groupNegative get() = HashMap<OperationTag, MutableList<ScheduledOperation>>().apply {
		buckets.forEach { list ->
			list.forEach { op ->
				if (sign(op.amount) < 0) this.getOrPut(op.tag) { mutableListOf() }.add(op)
			}
		}
	}

	/**
	 * A marker fits if its date is within window*0.25 days, its tag matches, and its amount is
	 * within 20% of the given amount; for example, window 30 and amount 100 allow up to 7.5 days
	 * and amounts strictly between 80 and 120.
	 */
	private fun findMatch(
			date: PlatformDate, tag: OperationTag, amount: Double, window: Int
	): ScheduledOperation? {
		return markers.firstOrNull {
			abs(it.date.daysSince(date)) <= window * 0.25 &&
					it.tag == tag &&
					abs(it.amount - amount) < abs(amount) * 0.2
		}
	}

	/**
	 * Index i of newPrediction is the day offset from fromDate. A matched marker is consumed, so
	 * it can absorb only one predicted operation.
	 */
	fun update(tag: OperationTag, newPrediction: Array<List<PredictedOperation>>) {
		newPrediction.forEachIndexed { i, predictedOperations ->
			val curDate = fromDate.addDays(i)
			predictedOperations.forEach { item ->
				val op = findMatch(curDate, tag, item.amount, item.interval)
				if (op != null) {
					markers.remove(op)
				} else {
					val operation = ScheduledOperation(
							item.amount,
							curDate,
							tag,
							item.payee,
							item.interval,
							item.comment,
							item.account
					)
					buckets[i].add(operation)
				}
			}
		}
	}

	/**
	 * Logs daily sums seven to a line; for example, 10 days give "[s0; …; s6]" and then "[s7; s8;
	 * s9]".
	 */
	fun log(log: PredictionLog? = null, logType: PredictionLog.LogType = PredictionLog.LogType.BOTH) {
		log ?: return
		var row: Int? = null
		val line = StringBuilder()
		buckets.indices.forEach { i ->
			if (row == null || row != i / 7) {
				line.append('[')
				row = i / 7
			} else {
				if (i > 0) line.append("; ")
			}
			line.append(buckets[i].fold(0.0) { acc, op -> acc + op.amount })
			if (i == buckets.size - 1 || row != (i + 1) / 7) {
				line.append(']')
				log.log(line.toString(), logType)
				line.clear()
			}
		}
	}

	/**
	 * Payments with no fitting operation are left out, so the result can be shorter than payments,
	 * but it keeps their order.
	 */
	fun match(
			payments: ArrayList<ScheduledOperation>
	): List<ScheduledOperation> = payments.map {
		val targetTag = it.tag
		val targetAmount = it.amount
		val targetDate = it.date
		val operations = buckets.fold(mutableListOf<ScheduledOperation>()) { res, list ->
			list.forEach { op ->
				if (op.tag == targetTag && abs(op.amount - targetAmount) < abs(targetAmount) * 0.2) {
					val distance = abs(op.date.daysSince(targetDate))
					// Without count the tolerance is 0.25 days, so only a same-day operation fits.
					val maxDistance = op.count ?: 1
					if (distance <= 0.25 * maxDistance) {
						res.add(op)
					}
				}
			}
			res
		}
		if (operations.isEmpty()) {
			null
		} else {
			// On equal distance the earlier candidate, in day order, is kept.
			operations.reduce { acc, op ->
				if (abs(acc.date.daysSince(targetDate)) > abs(op.date.daysSince(targetDate))) {
					op
				} else {
					acc
				}
			}
		}?.apply {
			// Removing the chosen operation stops later payments from matching it again.
			val idx = date.daysSince(fromDate)
			buckets[idx].remove(this)
		}
	}.filterNotNull()

}
