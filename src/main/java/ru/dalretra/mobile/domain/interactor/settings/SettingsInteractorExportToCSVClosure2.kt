/*
 * Exports the user's transactions to a semicolon-separated CSV document and returns the file name
 * it asked for. It fetches transactions in the inserted, planned or processed states, sorted on
 * date. Depending on the export option, it keeps all of them or only those created after the
 * interactor's cashback date. It then creates a text/csv document in the export directory and
 * writes a header row followed by one row per transaction.
 */
package ru.dalretra.mobile.domain.interactor.settings

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.FileProvider
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction2
import ru.dalretra.mobile.infrastructure.resources.StringResources
import unnamed.AnalyticsUser
import ru.dalretra.mobile.domain.model.predicate.CategoryFilter
import unnamed.DateTime
import unnamed.DocumentLocation
import unnamed.DocumentWriter
import unnamed.EntityQuery
import unnamed.LocaleHolder
import ru.dalretra.mobile.domain.model.SortDescriptor

internal class SettingsInteractorExportToCSVClosure2(
    private val interactor: SettingsInteractor,
    private val option: SettingsInteractorInput.ExportOptions,
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        val user = AnalyticsUser(interactor.store)
        val locale = LocaleHolder.current.get()!!.locale
        // This formatter is shared by the created and changed timestamps of every row.
        // LocaleHolder.current must hold a value, or the !! throws.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)

        val states = listOf(MoneyOperation.State.INSERTED, MoneyOperation.State.PLANNED, MoneyOperation.State.PROCESSED)
        val filter = CategoryFilter(states = states)
        val sortBy = listOf(SortDescriptor(Transaction2.DATE, false))
        var transactions: List<Transaction2> = user.fetch(EntityQuery(Transaction2::class, filter, emptySet(), sortBy, 0))
        val date = interactor.cashbackDate.date()
        // Ordinal 0 keeps every fetched transaction. Ordinal 1 keeps only those created strictly
        // after the cashback date, so one created at exactly that moment is dropped.
        transactions = when (option.ordinal) {
            0 -> transactions
            1 -> transactions.filter { it.createdAt() > date }
            else -> throw NoWhenBranchMatchedException()
        }

        val current = SimpleDateFormat("yyyy-MM-dd", LocaleHolder.current.get()!!.locale).format(DateTime().date)
        // The name resource gets today's date as yyyy-MM-dd and the cashback date in whole
        // seconds, truncated: 1700000000999 ms gives 1700000000.
        val fileName = (interactor.stringResources as StringResources)
            .getString("export_in_csv_file_name", current, date.millis / 1000L)

        val appContext = interactor.resourceProvider.context
        val directory = FileProvider.exportDirectory(appContext)
        val directoryContext = directory.context as Context
        val directoryUri = directory.uri as Uri
        // A failed document creation is treated the same as no document
        val documentUri = try {
            DocumentsContract.createDocument(directoryContext.contentResolver, directoryUri, "text/csv", fileName)
        } catch (error: Exception) {
            null
        }
        // Without a URI the export stops with IllegalStateException before anything is written.
        val document = documentUri?.let { DocumentLocation(9, directoryContext, it) }
            ?: error("could not create export file")

        val contentResolver = appContext.contentResolver
        DocumentWriter(document, contentResolver).use { output ->
            val writer = output.writer
            // Byte order mark
            writer.write("\ufeff")
            // The header and every row use ';' between fields and '\n' at the end, so CSV_COLUMNS
            // must list columns in the same order as the appends below.
            writer.write(SettingsInteractor.CSV_COLUMNS.joinToString(";"))
            writer.write("\n")
            for (transaction in transactions) {
                val tags = transaction.tags()
                // The leading date and both currency short titles are appended unquoted; every
                // other field goes through interactor.quote, which receives null for empty tags or
                // a missing change time.
                val line = StringBuilder().append(transaction.date().format()).append(";")
                    .append(interactor.quote(if (!tags.isNullOrEmpty()) tags.joinToString(", ") { it.title } else null))
                    .append(";").append(interactor.quote(transaction.payee()))
                    .append(";").append(interactor.quote(transaction.comment()))
                    .append(";").append(interactor.quote(transaction.outcomeAccount().title()))
                    .append(";").append(interactor.quote(transaction.outcome().toString()))
                    .append(";").append(transaction.outcomeAccount().instrument().shortTitle())
                    .append(";").append(interactor.quote(transaction.incomeAccount().title()))
                    .append(";").append(interactor.quote(transaction.income().toString()))
                    .append(";").append(transaction.incomeAccount().instrument().shortTitle())
                    .append(";").append(interactor.quote(format.format(transaction.createdAt().date)))
                    .append(";").append(interactor.quote(transaction.changedAt()?.let { format.format(it.date) }))
                    .append(";").append(interactor.quote(transaction.qrCode()))
                writer.write(line.toString())
                writer.write("\n")
            }
        }
        return fileName
    }
}
