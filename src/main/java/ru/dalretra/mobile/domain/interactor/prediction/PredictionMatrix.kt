/*
 * Lays payments out on a grid and finds recurring patterns in it to fill a forecast of future
 * operations. create drops each payment's index into the cell given by caller-supplied row and
 * column functions, and totals each row's sum and count. Row 0 holds the start date at
 * firstColumn, larger row numbers lie further back, and forecast slots run from firstColumn of row
 * 0 into negative rows. predictByPeriod looks in each column for payments that repeat at a steady
 * row spacing, and predictRows looks for whole rows whose totals repeat; both project the pattern
 * forward through tryAddPrediction. Both change cell states, row sums and selectedPayments, so the
 * order of calls changes what the second one finds.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import prediction.ClusterId
import prediction.Payment
import prediction.PredictedOperation
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.UuidGenerator
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.round

internal class PredictionMatrix : AbstractList<PredictionRow>() {

    private val rows = ArrayList<PredictionRow>()

    /**
     * Columns per row, set once by create; findCandidates wraps positions outside 0 until
     * columnCount into the neighbouring row.
     */
    var columnCount: Int = 0
        private set
    /**
     * Column of the start date in row 0; forecast slot 0 corresponds to this cell.
     */
    private var firstColumn = 0
    /**
     * Columns per row used only to map forecast slots; create sets it to the smaller of
     * columnCount and the start date's month index, so it may be less than columnCount.
     */
    private var cycleLength = 0

    lateinit var payments: List<Payment>

    /**
     * Indices into payments that a detected pattern has claimed; it only ever grows, so claims
     * accumulate across calls.
     */
    private val selectedPayments = HashSet<Int>()
    /**
     * One list per forecast slot; a slot can collect several operations from different patterns.
     */
    private lateinit var prediction: Array<MutableList<PredictedOperation>>

    /**
     * Width, in columns, of the window around a past row-0 cell in which tryAddPrediction looks
     * for a real payment; 0 disables moving a missed payment into slot 0.
     */
    var lookback = 0
    /**
     * When set, caps the rounded mean spacing of an accepted pattern.
     */
    private var maxPeriod: Int? = null

    private var log: PredictionLog? = null

    override val size: Int get() = rows.size
    /**
     * Appends new rows until index exists, so any read, including one from logging, can enlarge
     * the matrix and change size and rowCount.
     */
    override fun get(index: Int): PredictionRow {
        while (index >= rows.size) {
            rows.add(PredictionRow.create(this))
        }
        return rows[index]
    }

    val rowCount: Int get() = rows.size

    /**
     * For every row, collects cells near column position that still hold a real payment not yet
     * fully claimed. Distances run from 0 to maxDistance, checking position first and then both
     * sides, and each distance adds at most one cell, so a row can yield up to maxDistance + 1
     * candidates; a negative maxDistance yields none.
     */
    private fun findCandidates(position: Int, maxDistance: Int): PeriodList {
        val candidates = PeriodList()
        repeat(rowCount) { row ->
            if (maxDistance >= 0) {
                for (distance in 0..maxDistance) {
                    var columns = arrayOf(position - distance, position + distance)
                    if (distance == 0) {
                        columns = arrayOf(position)
                    }
                    // at most one candidate per distance is taken for a row
                    for (column in columns) {
                        val correctPosition = when {
                            // Off-edge columns wrap into the neighbouring row: with 7 columns,
                            // column -1 in row 3 becomes (2, 6) and column 8 becomes (4, 1); the
                            // first and last rows have no neighbour on that side and are skipped.
                            column < 0 -> if (row != 0) Pair(row - 1, columnCount + column) else continue
                            column >= columnCount -> if (row != rowCount - 1) Pair(row + 1, column - columnCount) else continue
                            else -> Pair(row, column)
                        }
                        // A cell is skipped once every payment in it has been claimed.
                        if (get(correctPosition.first)[correctPosition.second].state == PredictionCell.State.NOT_PROCESSED && !selectedPayments.containsAll(
                                get(correctPosition.first)[correctPosition.second].items
                            )
                        ) {
                            candidates.add(row, Pair(correctPosition.first, correctPosition.second))
                            break
                        }
                    }
                }
            }
        }
        return candidates
    }

    /**
     * Needs payments outside the current row and more than two other rows.
     */
    private fun canPredictPeriod() = otherPeriodsPaymentsNumber > 0 && otherPeriodsCount > 2

    private fun canPredictRows() = payments.isNotEmpty() && rowCount >= 3

    // data for predicting by period
    private val otherPeriodsCount: Int by lazy {
        // Row 0 is left out unless the start falls in the last column. Being lazy, the value is
        // computed on first use and then fixed, so rows must be filled first.
        if (rowCount > 0 && firstColumn < columnCount - 1) (rowCount - 1) else rowCount
    }

    private val otherPeriodsPaymentsNumber: Int by lazy {
        // Counts every payment, including any that create left off the grid for having no column,
        // minus row 0's payments under the same rule as otherPeriodsCount.
        if (rowCount > 0 && firstColumn < columnCount - 1) payments.size - rows[0].count else payments.size
    }

    private val averagePaymentsNumberPerPeriod: Double by lazy {
        otherPeriodsPaymentsNumber / otherPeriodsCount.toDouble()
    }
    private val paymentsCountDeviation: Double by lazy {
        rows.map { row -> row.count }.stdDev(averagePaymentsNumberPerPeriod)
    }

    /**
     * With firstColumn 3 and cycleLength 12, index 10 gives 13, so column 1 and row -1, the row
     * after row 0.
     */
    private fun indexToPosition(index: Int): PMPoint {
        val column = (firstColumn + index) % cycleLength
        val row = -(firstColumn + index) / cycleLength
        return PMPoint(row, column)
    }

    private fun positionToIndex(position: PMPoint): Int {
        // Inverse of indexToPosition: row -1, column 1 with firstColumn 3 and cycleLength 12 gives
        // 12 + 1 - 3 = 10. It returns -1 for points before the start and -2 for points past the
        // last slot, and tryAddPrediction relies on both values.
        val index = -position.row * cycleLength + position.column - firstColumn
        return when {
            index < 0 -> -1
            index >= prediction.size -> -2
            else -> index
        }
    }

    // start of logging
    private fun logMatrix(log: PredictionLog) {

        // Writes one console line per row. Empty cells show as ___, filled-in cells as *, and
        // other cells as their first payment index padded to three characters; the row's payment
        // count follows.
        val builder = StringBuilder()
        repeat(rows.size) { row ->
            builder.append("[")
            repeat(columnCount) { column ->
                if (column > 0) {
                    if (row == 0) {
                        // In row 0 the separators around firstColumn are bars, marking the start
                        // cell.
                        if (column == firstColumn || column == firstColumn + 1) {
                            builder.append("|")
                        } else {
                            builder.append(",")
                        }
                    } else {
                        builder.append(",")
                    }
                }
                if (get(row)[column].state == PredictionCell.State.NO_VALUE) {
                    builder.append("___")
                } else if (get(row)[column].state == PredictionCell.State.ADDED_VALUE) {
                    builder.append(" * ")
                } else {
                    val payment = get(row)[column].items.first()
                    if (payment < 10) {
                        builder.append(" $payment ")
                    } else if (payment < 100) {
                        builder.append(" $payment")
                    } else {
                        builder.append(payment.toString())
                    }
                }
            }
            builder.append("]     " + get(row).count)
            log.log(builder.toString(), PredictionLog.LogType.CONSOLE)
            builder.clear()
        }
    }

    private fun logColumns(log: PredictionLog) {
        // Prints the summed predicted amount per cell, from the furthest forecast row back to row
        // 0; cells outside the forecast print 0.
        val firstRow = indexToPosition(prediction.size - 1).row
        val lastRow = indexToPosition(0).row
        val builder = StringBuilder()

        var row = firstRow
        while (row <= lastRow) {
            builder.append("[")
            for (column in 0 until columnCount) {
                val predictedIndex = positionToIndex(PMPoint(row, column))
                // A row ends at the first column past the last forecast slot.
                if (predictedIndex < 0) {
                    if (positionToIndex(PMPoint(row, column - 1)) >= 0) {
                        break
                    }
                }
                if (column > 0) {
                    if (row == 0) {
                        if (column == firstColumn || column == firstColumn + 1) {
                            builder.append("|")
                        } else {
                            builder.append(",")
                        }
                    } else {
                        builder.append(",")
                    }
                }
                val amount = if (predictedIndex >= 0) {
                    prediction[predictedIndex].fold(0.0) { acc, operationTemplate ->
                        acc + operationTemplate.amount
                    }
                } else {
                    0
                }
                builder.append(amount)
            }
            builder.append("]")
            log.log(builder.toString(), PredictionLog.LogType.CONSOLE)
            builder.clear()
            row++
        }
    }
    // end of logging

    private fun tryAddPrediction(
        amount: Double,
        payee: Map<String, Int>?,
        position: PMPoint,
        period: Int,
        groupId: String?,
        category: Map<String, Int>?
    ): SetPredictionPaymentResult {
        // -1 means the point gets no forecast slot; -2 means it lies past the end of the forecast,
        // which stops the callers' loops.
        var index = -1
        // Points from the start cell onward, or in rows ahead of row 0, map straight to their
        // slot.
        if ((position.row == 0 && position.column >= firstColumn) || position.row < 0) {
            index = positionToIndex(position)
        } else if (lookback > 0 && position.row == 0 && firstColumn - position.column <= lookback && get(position.row)[position.column].state != PredictionCell.State.NOT_PROCESSED) {
            // This branch handles a past row-0 cell within lookback columns of the start that
            // holds no real payment. If a real payment sits within lookback columns on either
            // side, the expected payment counts as made: paymentSet is reported and nothing is
            // predicted. Otherwise the cell is moved into slot 0 as a missed payment.
            for (column in position.column - lookback until position.column) {
                if (get(position.row)[column].state == PredictionCell.State.NOT_PROCESSED) {
                    return SetPredictionPaymentResult(paymentSet = true, predicted = false, added = false)
                }
            }
            for (column in position.column + 1..min(position.column + lookback, firstColumn)) {
                if (get(position.row)[column].state == PredictionCell.State.NOT_PROCESSED) {
                    return SetPredictionPaymentResult(paymentSet = true, predicted = false, added = false)
                }
            }
            index = positionToIndex(PMPoint(position.row, firstColumn))
        }
        // paymentSet is false only for points past the forecast end.
        val result = SetPredictionPaymentResult(index > -2)
        if (position.row >= 0) {
            if (get(position.row)[position.column].state != PredictionCell.State.NOT_PROCESSED) {
                // Empty past cells are marked ADDED_VALUE so later passes treat them as filled;
                // row-0 cells after the start column are not marked.
                if (position.row > 0 || (position.row == 0 && position.column <= firstColumn && index != -2)) {
                    get(position.row)[position.column].state = PredictionCell.State.ADDED_VALUE
                    result.added = true
                }
            } else {
                // A cell holding a real payment is never given a prediction.
                index = -1
            }
        }
        if (index >= 0) {
            prediction[index].add(PredictedOperation(amount, payee, period, groupId, category))
            result.predicted = true
        }
        return result
    }

    /**
     * Gathers one payment per pattern point, keyed by the index passed to addCell, so a point
     * reached by two candidates is counted once.
     */
    inner class CellSelection {
        val cells = HashSet<Int>()
        private val handledRows = HashSet<Int>()

        fun addCell(index: Int, cell: Pair<Int, Int>) {
            if (handledRows.contains(index)) {
                return
            }
            val items = rows[cell.first][cell.second].items
            // Prefers a payment in the cell that is still unclaimed, falling back to the first
            // one.
            val payment = items.firstOrNull { !selectedPayments.contains(it) } ?: items.first()
            // Removes the payment from its row's sum, so predictRows later judges rows without
            // payments a column pattern already explains.
            rows[cell.first].sum -= payments[payment].amount
            handledRows.add(index)
            cells.add(payment)
        }
    }

    /**
     * For each column, collects candidates within allowedTimeError columns and accepts the column
     * when their spacings are steady. It then fills slots every monthPeriod rows from the base
     * point forward, using defaultAmount and payee and category maps pooled from the matched
     * payments. Returns empty results when too few other rows or payments exist.
     */
    fun predictByPeriod(defaultAmount: Double, allowedTimeError: Int = 0): Pair<Array<MutableList<PredictedOperation>>, Set<ClusterId>> {
        if (!canPredictPeriod()) {
            return Pair(emptyArray(), emptySet())
        }
        @Suppress("LocalVariableName")
        var _countOfAdded = false
        val columns = Array(columnCount) { ColumnInfo(it, 0) }
        repeat(columns.size) { column ->
            val candidates = findCandidates(column, allowedTimeError)
            val mean = candidates.map { candidate -> candidate.period }.mean()
            // A near-zero mean or no candidates means no pattern in this column.
            if (!(mean < 0.0001) && !candidates.isEmpty()) {
                val stdDev = candidates.map { candidate -> candidate.period }.stdDev(mean)
                // The spacing must be steady, with a standard deviation under half the mean, and
                // more than two candidates are needed.
                if (stdDev < abs(mean) * 0.5 && candidates.size > 2 && maxPeriod?.let { round(mean) <= it } != false) {

                    val periodCells = (candidates.map { candidate -> candidate.firstCell } + candidates.last().secondCell)
                        .distinct()
                    // Rejects patterns whose matched cells lie, on average, at column + 1 or
                    // further right.
                    val meanColumn = periodCells.map { cell -> cell!!.second }.mean()
                    if (meanColumn < column + 1) {
                        log?.log("Found period in column $column, mean: ${formatAmount(mean)}, dev: ${formatAmount(stdDev)} meanColumn $meanColumn", PredictionLog.LogType.CONSOLE)
                        var basePoint = -1
                        var monthPeriod = 0
                        var itemIndex = 0
                        // The first candidate whose spacing lies within 1.5 standard deviations of
                        // the mean sets basePoint to index - period and sets monthPeriod.
                        // monthPeriod is the rounded mean capped by that candidate's spacing:
                        // spacings 3, 3 and 4 give a mean of about 3.33, and a candidate with
                        // spacing 4 gives monthPeriod 3.
                        do {
                            val (period, index) = candidates[itemIndex]
                            val deviation = abs(period - mean)
                            if (deviation <= stdDev * 1.5) {
                                monthPeriod = min(period, round(mean).toInt())
                                basePoint = index - period
                            } else {
                                itemIndex++
                            }
                        } while (itemIndex < candidates.size && basePoint < 0)
                        if (basePoint >= 0) {
                            // Rejects bases too far back. With 7 columns, basePoint 5 gives 35 >
                            // 31 and is rejected; basePoint 3 with mean 1 exceeds 2 × mean and
                            // gives 21 > 14, so it is also rejected; basePoint 2 with mean 1
                            // passes.
                            if (basePoint * columnCount > 31 || basePoint > 2 * mean && basePoint * columnCount > 14) {
                                log?.log("Base point is too far ago $basePoint", PredictionLog.LogType.CONSOLE)
                            } else {
                                log?.log("Base point $basePoint. Period $monthPeriod", PredictionLog.LogType.CONSOLE)
                                val cells = CellSelection()
                                // Only candidates from the chosen one onward, and within 1.5
                                // standard deviations, contribute payments.
                                for (index in itemIndex until candidates.size) {
                                    val period = candidates[index].period
                                    if (abs(period - mean) <= stdDev * 1.5) {
                                        cells.addCell(candidates[index].index - period, candidates[index].firstCell!!)
                                        cells.addCell(candidates[index].index, candidates[index].secondCell!!)
                                    }
                                }
                                columns[column]?.startRow = basePoint
                                // Sorting with PredictionComparator fixes the order in which the
                                // filter below meets keys.
                                val sortedCells = cells.cells.map { payments[it] }.sortedWith(PredictionComparator())
                                val idsByKeyList = sortedCells.mapNotNull { payment -> payment.totals }
                                var idsByKey: Map<String, Int>? = idsByKeyList.sumByKey()
                                // An empty pooled map becomes null, so the operations carry no
                                // payee map.
                                if (idsByKey!!.isEmpty()) {
                                    idsByKey = null
                                } else if (idsByKey!!.size != 1) {
                                    // keep only keys used not much less often than the most frequent one
                                    val maxCount = idsByKey!!.values.maxOrNull()!!.toDouble()
                                    val filtered = LinkedHashMap<String, Int>()
                                    for (ids in idsByKeyList) {
                                        for (key in ids.keys) {
                                            // With a top count of 10, a key counted 6 gives (10 -
                                            // 6) / 10 = 0.4 and stays, while one counted 4 gives
                                            // 0.6 and is dropped; the first key met is always
                                            // kept, whatever its count.
                                            idsByKey!![key]?.let { count ->
                                                if (filtered.isEmpty() || (maxCount - count) / maxCount <= 0.5) {
                                                    filtered[key] = count
                                                }
                                            }
                                        }
                                    }
                                    idsByKey = filtered
                                }
                                // Pools the details maps the same way for the category passed to
                                // each operation.
                                val idsByValueList = sortedCells.mapNotNull { payment -> payment.details }
                                var idsByValue: Map<String, Int>? = idsByValueList.sumByKey()
                                if (idsByValue!!.isEmpty()) {
                                    idsByValue = null
                                } else if (idsByValue!!.size != 1) {
                                    // keep only keys used not much less often than the most frequent one
                                    val maxCount = idsByValue!!.values.maxOrNull()!!.toDouble()
                                    val filtered = LinkedHashMap<String, Int>()
                                    for (ids in idsByValueList) {
                                        for (key in ids.keys) {
                                            idsByValue!![key]?.let { count ->
                                                if (filtered.isEmpty() || (maxCount - count) / maxCount <= 0.5) {
                                                    filtered[key] = count
                                                }
                                            }
                                        }
                                    }
                                    idsByValue = filtered
                                }
                                // Every operation this column produces shares one group id.
                                val groupId = UuidGenerator.newUuid()
                                // Walks from basePoint toward the future in steps of monthPeriod
                                // until a point lands past the forecast end. period is given in
                                // columns: monthPeriod 2 with 7 columns gives 14.
                                do {
                                    val position = PMPoint(basePoint, column)
                                    val period = monthPeriod * columnCount
                                    val result = tryAddPrediction(defaultAmount, idsByKey, position, period, groupId, idsByValue)
                                    if (result.paymentSet && result.added) {
                                        columns[column].added += 1
                                    }
                                    if (result.predicted) {
                                        _countOfAdded = true
                                    }
                                    basePoint -= monthPeriod
                                } while (result.paymentSet)
                                // Claiming the payments makes findCandidates skip, for later
                                // columns, any cell whose payments are all claimed.
                                selectedPayments.addAll(cells.cells)
                            }
                        }
                    }
                }
            }
        }
        if (_countOfAdded) {
            val rowPeriods = HashMap<Int, HashSet<Int>>()
            prediction.forEachIndexed { index, list ->
                if (list.isNotEmpty()) {
                    val row = indexToPosition(index).row
                    rowPeriods.getOrPut(row) { HashSet() }.add(index)
                }
            }
        }
        // Console dump of the grid, plus the forecast grid when anything was predicted.
        log?.let {
            logMatrix(it)
            if (_countOfAdded) {
                it.log("Column prediction:", PredictionLog.LogType.CONSOLE)
                logColumns(it)
            }
            it.log("\n\n\n", PredictionLog.LogType.CONSOLE)
        }
        // The ids also cover payments claimed by earlier calls.
        return Pair(prediction, selectedPayments.map { payments[it].id }.toSet())
    }

    /**
     * Looks for rows, rather than columns, whose absolute totals are steady. It then copies the
     * real payments of the first matching row into every monthPeriod-th row ahead of it until the
     * forecast ends. Ids are returned only when something was predicted.
     */
    fun predictRows(): Pair<Array<MutableList<PredictedOperation>>, Set<ClusterId>> {
        if (!canPredictRows()) {
            return Pair(emptyArray(), emptySet())
        }
        // The statistics use past rows whose sum is significant; these sums already exclude
        // payments that predictByPeriod claimed through CellSelection.
        var rows = rows.subList(1, rows.size).filter { row -> row.sum.isSignificant() }.toMutableList()
        var meanSum = rows.sumOf { row -> row.absSum } / rows.size.toDouble()
        var meanCount = rows.sumOf { row -> row.count } / rows.size.toDouble()
        var stdDevSum = rows.map { row -> row.absSum }.stdDev(meanSum)
        val stdDevCount = rows.map { row -> row.count }.stdDev(meanCount)
        var firstRow = 1
        // Row 0 joins when its total is within one standard deviation, or when its count is within
        // one and the start lies in the first 80% of the row: with 10 columns, firstColumn 8
        // passes and 9 fails. meanCount is not recomputed after row 0 joins.
        if (this.rows.first().sum.isSignificant() && (abs(this.rows.first().absSum - meanSum) <= stdDevSum || abs(this.rows.first().count - meanCount) <= stdDevCount && firstColumn <= columnCount * 0.8)) {
            meanSum = (rows.sumOf { row -> row.absSum } + this.rows.first().absSum) / (rows.size.toDouble() + 1)
            rows.add(0, this.rows.first())
            firstRow = 0
            stdDevSum = rows.map { row -> row.absSum }.stdDev(meanSum)
        }
        // With fewer than three usable rows, nothing is predicted.
        if (rows.size < 3) {
            return Pair(emptyArray(), emptySet())
        }
        var countOfAdded = false
        // Totals must be tight, with stdDevSum under 0.3 × meanSum.
        if (stdDevSum < 0.3 * meanSum) {
            val candidates = PeriodList()
            var baseSum = -1
            for (row in firstRow until rowCount) {
                // Rows within two standard deviations become pattern points, and the payments in
                // their non-empty cells are claimed even if no prediction follows; baseSum ends as
                // the last row within one deviation.
                if (this.rows[row].sum.isSignificant() && abs(this.rows[row].absSum - meanSum) <= 2 * stdDevSum) {
                    for (item in this.rows[row]) {
                        val cell = item as PredictionCell
                        if (cell.state != PredictionCell.State.NO_VALUE) {
                            selectedPayments.addAll(cell.items)
                        }
                    }
                    candidates.add(row)
                    if (abs(this.rows[row].absSum - meanSum) <= stdDevSum) {
                        baseSum = row
                    }
                }
            }
            if (candidates.size > 1) {
                val mean = candidates.map { candidate -> candidate.period }.mean()
                val stdDev = candidates.map { candidate -> candidate.period }.stdDev(mean)
                // Uses the same distance limits on basePoint as predictByPeriod, but the rounded
                // mean must be strictly below maxPeriod.
                val basePoint = candidates.first().index - candidates.first().period
                if (stdDev < 0.5 * mean && candidates.size > 1 && maxPeriod?.let { round(mean) < it } != false && baseSum >= 0 && basePoint * columnCount <= 31 && (basePoint <= 2 * mean || basePoint * columnCount <= 14)) {
                    log?.log("Found period with sum ${formatAmount(meanSum)}, mean: ${formatAmount(mean)}, dev: ${formatAmount(stdDev)}, first point $basePoint, second point ${candidates.first().index}", PredictionLog.LogType.CONSOLE)
                    val sourceRow = candidates.first().index
                    var positionInRow = basePoint

                    // A mean of 2.6, for example, gives monthPeriod 3.
                    val monthPeriod = round(mean).toInt()

                    do {
                        var predictionEnds = false
                        for (column in 0 until columnCount) {
                            if (predictionEnds) {
                                break
                            }
                            val currentCell = get(sourceRow)[column]
                            if (currentCell.state == PredictionCell.State.NOT_PROCESSED) {
                                // The base row is refilled only when it holds fewer payments than
                                // the source row.
                                if (positionInRow != basePoint || get(positionInRow).count < get(sourceRow).count) {
                                    val payment = payments[currentCell.items.first()]
                                    val position = PMPoint(positionInRow, column)
                                    val period = monthPeriod * columnCount
                                    // Each copied payment keeps its own amount, totals and
                                    // details, and gets no group id.
                                    val result = tryAddPrediction(payment.amount, payment.totals, position, period, null, payment.details)
                                    // The row stops at the first cell past the forecast end, and
                                    // the walk ends after that row.
                                    if (!result.paymentSet) {
                                        predictionEnds = true
                                    }
                                    if (result.predicted) {
                                        countOfAdded = true
                                    }
                                }
                            }
                        }
                        // Steps toward the future by monthPeriod rows.
                        positionInRow -= monthPeriod
                    } while (!predictionEnds)
                }
            }
        }
        log?.let {
            logMatrix(it)
            if (countOfAdded) {
                log?.log("Row prediction:", PredictionLog.LogType.CONSOLE)
                logColumns(it)
            }
        }
        // Ids are returned only if at least one forecast slot was filled.
        val clusterKeys = if (countOfAdded) selectedPayments.map { payments[it].id }.toSet() else emptySet()
        return Pair(prediction, clusterKeys)
    }

    companion object {
        /**
         * Builds a matrix for one run. getColumnNumber places each payment, and payments for which
         * it returns null stay off the grid. getRowNumber picks the row, which is created on
         * demand. A null column for startDate puts firstColumn at 0.
         */
        fun create(
            startDate: PlatformDate,
            predictionSize: Int,
            payments: List<Payment>,
            colsNumberIn: Int,
            getRowNumber: (date: PlatformDate) -> Int,
            getColumnNumber: (date: PlatformDate) -> Int?,
            maxPeriod: Int? = null,
            log: PredictionLog? = null
        ): PredictionMatrix {
            return PredictionMatrix().apply {
                columnCount = colsNumberIn
                firstColumn = getColumnNumber(startDate) ?: 0
                this.payments = payments
                prediction = predictionSize.createLists()
                // cycleLength never exceeds colsNumberIn.
                cycleLength = min(colsNumberIn, PredictionPeriodUtils.getMonthIndex(startDate))
                payments.forEachIndexed { index, payment ->
                    val column = getColumnNumber(payment.date)
                    if (column != null) {
                        val rowIndex = getRowNumber(payment.date)
                        // Each placed payment adds its amount to the row sum and one to the row
                        // count, and its index is stored in the cell.
                        val row = get(rowIndex)
                        row.sum += payment.amount
                        row.count += 1
                        get(rowIndex)[column] = index
                    }
                }
                // These are set last; nothing in this block reads them.
                this.maxPeriod = maxPeriod
                this.log = log
            }
        }
    }
}
