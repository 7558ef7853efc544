/*
 * Runs one suggestion lookup for a fixed date and direction. start launches a coroutine on the
 * main dispatcher and runs builder.suggest on the IO dispatcher. That call gets a check that
 * reports true once the job is no longer active. onResult is then called on the main thread with
 * the request params and the result, or skipped when the result is null.
 */
package ru.dalretra.android.holders.form.transaction

import java.math.BigDecimal
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.dalretra.android.suggest.SuggestBuilder
import ru.dalretra.android.tableobjects.MoneyObject

class SuggestTask(private val date: Date, private val direction: MoneyObject.Direction) {
    private val builder = SuggestBuilder(true, date, direction, null)
    private var job: Job? = null

    fun cancel() {
        job?.let { if (it.isActive) it.cancel() }
    }

    fun start(sum: BigDecimal, instrument: Long, params: SuggestBuilder.SuggestCandidate, onResult: (fetchParams: SuggestBuilder.SuggestCandidate, resultParams: SuggestBuilder.SuggestCandidate) -> Unit) {
        // Each start overwrites job, so cancel reaches only the most recent launch and earlier
        // lookups keep running.
        job = GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) { builder.suggest(sum, instrument, params) { !isActive } }
            result ?: return@launch
            onResult(params, result)
        }
    }
}
