package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.PlatformDirectory

class PluginLogStore(
    private val pluginId: String,
    private val connectionId: String,
    private val pluginManager: PluginBridge
) {
    private val logDirName = "log"
    private val logFilePrefix = "log_"
    private val logFileSuffix = ".log"
    private val continuationSuffix = "_c"

    private fun findLogDirectory() =
        PlatformDirectory("${pluginManager.getToken(pluginId, connectionId)}/$logDirName").let {
            if (it.isDirectory || it.exists) it else null
        }

    private fun buildLogFileName(record: RecordSource.Record) =
        "$logFilePrefix${record.date.timeMillis / 1000}${if (record.hasCorrection) continuationSuffix else ""}$logFileSuffix"

    // Collects the records of the log files around the given record and deletes the files that are not kept
    private fun readRecords(record: RecordSource.Record?): List<RecordSource.Record> {
        val dir = findLogDirectory() ?: return emptyList()
        // Names are sorted so files are walked in timestamp order.
        val names = dir.files()?.sorted()?.iterator() ?: return emptyList()
        val result = ArrayList<RecordSource.Record>()
        var current = record
        var key = if (current == null) null else buildLogFileName(current)
        var continuationSeen = false
        var continuationCount = 0
        while (names.hasNext()) {
            val name = names.next()
            val file = PlatformDirectory("${dir.path}/$name")
            // Files whose name does not match the log pattern are deleted.
            val stamp = Regex("^$logFilePrefix(\\d+)[^\\d]+$")
                .find(name)?.groupValues?.getOrNull(1)?.toLongOrNull()
            if (stamp == null) file.delete()
            else {
                val newHasCurrent = name.endsWith(continuationSuffix)
                // With no record given, the first valid file becomes the reference one.
                if (current == null) {
                    current = RecordSource.Record(
                        date = PlatformDate(stamp * 1000),
                        hasCorrection = newHasCurrent,
                        log = ""
                    )
                    key = name
                }
                // The reference file is kept, plus one extra older file when it carries a
                // correction.
                if (name == key) {
                    result.add(current)
                    continuationCount = if (current.hasCorrection) 1 else 0
                } else if (stamp > current.date.timeMillis) file.delete()
                else {
                    // The first continuation file met raises the allowance to at least two older
                    // files; this happens once per pass.
                    if (newHasCurrent && !continuationSeen) {
                        continuationCount = maxOf(2, continuationCount + 1)
                        continuationSeen = true
                    }
                    // Older files beyond the allowance are deleted, which bounds how many logs
                    // stay on disk.
                    if (continuationCount <= 0) file.delete()
                    else {
                        continuationCount--
                        result.add(
                            RecordSource.Record(
                                date = PlatformDate(stamp * 1000),
                                hasCorrection = newHasCurrent,
                                log = ""
                            )
                        )
                    }
                }
            }
        }
        return result
    }

    fun listRecords(): RecordSource = ListRecordSource(readRecords(null), this)

    fun recordSourceOf(record: RecordSource.Record): RecordSource = SingleRecordSource(record)

    fun writeRecord(record: RecordSource.Record) {
        if (findLogDirectory() != null) {
            val fileName = buildLogFileName(record)
            if (pluginManager.checkCredentials(pluginId, connectionId, "$logDirName/$fileName", record.log)) {
                // After a successful write, rereading prunes files around the new record.
                readRecords(record)
            }
        }
    }

    private class ListRecordSource(
        private val records: List<RecordSource.Record>,
        private val owner: PluginLogStore
    ) : RecordSource {
        override fun recordAt(index: Int): RecordSource.Record? {
            var record = records.getOrNull(index)
            // Records from listing carry no text; the log is loaded lazily on access.
            if (record != null && record.log.isEmpty()) {
                val fileName = owner.buildLogFileName(record)
                val log = owner.pluginManager.readValue(
                    owner.pluginId,
                    owner.connectionId,
                    "${owner.logDirName}/$fileName"
                )
                if (log != null) record = record.copy(log = log)
            }
            // Records whose log is missing or empty are reported as absent.
            return if (record?.log.isNullOrEmpty()) null else record
        }
    }

    private class SingleRecordSource(
        private val record: RecordSource.Record
    ) : RecordSource {
        override fun recordAt(index: Int): RecordSource.Record? {
            return if (index == 0) record else null
        }
    }
}
