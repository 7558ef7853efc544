/*
 * Runs one suggestion pass of a SuggestTask's suggester on the IO dispatcher, then passes the
 * filled SuggestResult to onResult together with the original request. The suggester's shared
 * fields are reset on each pass, and data loads only while none is held. Events and users are then
 * gathered by direction or by the users the request names. Any exception drops the result, so
 * onResult is skipped.
 */
package ru.dalretra.android.domain.interactor.edittransaction

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.dalretra.android.infrastructure.db.tableobjects.Instrument
import ru.dalretra.android.infrastructure.db.tableobjects.MoneyObject

import unnamed.ScopedCallback
import unnamed.SuggestResult

/**
 * Подбирает подсказки для операции в фоновом потоке и передаёт результат в [onResult].
 */
internal class SuggestTaskStartClosure(
    private val onResult: (suggestParams: SuggestResult, result: SuggestResult) -> Unit,
    private val suggestParams: SuggestResult,
    private val task: SuggestTask,
    private val sum: BigDecimal,
    private val instrument: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            with(task.suggester) {
                // Fresh empty sets keep the early return and the addAll calls free of any earlier
                // pass's values.
                suggestion = SuggestResult().also {
                    it.users = LinkedHashSet()
                    it.events = LinkedHashSet()
                }
                request = suggestParams
                scopeCallback = ScopedCallback(this@withContext, 11)
                try {
                    // loadedInstrument is set before loadData(). If loading still yields no data,
                    // only defaultUsers() are returned, with no events.
                    if (loadedData == null) {
                        loadedInstrument = instrument
                        loadData()
                        if (loadedData == null) {
                            suggestion.users = LinkedHashSet(defaultUsers())
                            return@withContext suggestion
                        }
                    }
                    // loadedInstrument can differ from instrument when the data came from an
                    // earlier pass, so the sum is converted into it.
                    amount = Instrument.convert(sum, instrument, loadedInstrument).toDouble()

                    val events: MutableList<TimelineOperation> = mutableListOf()
                    when {
                        // Debt and lend operations get unfiltered events and no user suggestions.
                        direction == MoneyObject.Direction.debt || direction == MoneyObject.Direction.lend -> {
                            collectEvents(eventSource, events, null)
                            suggestion.events.addAll(events)
                        }
                        !request.users.isNullOrEmpty() -> {
                            selectedUsers = request.users
                            collectEvents(eventSource, events, selectedUsers)
                            // If no events match the requested users, the search is repeated with
                            // no user filter.
                            if (events.size == 0) collectEvents(eventSource, events, null)
                            suggestion.events.addAll(events)
                        }
                        else -> {
                            val users = mutableListOf<String>()
                            collectUsers(loadedData, users)
                            collectEvents(eventSource, events, null)

                            // With no collected users, defaultUsers() are offered and
                            // selectedUsers keeps its earlier value. Otherwise the first collected
                            // user becomes the only selected one.
                            if (users.size == 0) suggestion.users = LinkedHashSet(defaultUsers())
                            else {
                                selectedUsers = linkedSetOf(users[0])
                                suggestion.users.addAll(users)
                            }
                            suggestion.events.addAll(events)
                        }
                    }
                    finish()
                } catch (e: Exception) {
                    return@withContext null
                }

                suggestion
            }
        } ?: return

        onResult(suggestParams, result)
    }
}
