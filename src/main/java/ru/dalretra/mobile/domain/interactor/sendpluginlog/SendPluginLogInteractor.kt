/*
 * Gathers a plugin's log and the user's email into a SendPluginLogVO, then mails it to support.
 * Unless a RecordSource is passed in, flushLogs must run before sendLog on the general path.
 * flushLogs opens a plugin session and stores it in log, and sendLog returns LogNotFound while log
 * is still null. Record 0 becomes the mail body, and records from index 1 become timestamped
 * attachments. The SMS parsing plugin id takes its own path, which mails the VO's log text with a
 * bank name and no attachments.
 */
package ru.dalretra.mobile.domain.interactor.sendpluginlog

import ru.dalretra.mobile.util.Either
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.MailSender
import ru.dalretra.mobile.data.error.SendPluginLogError
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.RecordSource
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateFormatter
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.toDateBuilder

class SendPluginLogInteractor(
    private val repository: Repository,
    private val pluginRepository: PluginRepository,
    private val backgroundDispatcher: CoroutineContext,
    private val pluginManager: PluginBridge,
    private val mailSender: MailSender,
    private val appVersionName: String,
    private val pluginId: String,
    private val connectionId: String,
    private var log: RecordSource?
) : PluginLogSender {

    override suspend fun flushLogs(): SendPluginLogVO {
        // The email is read on backgroundDispatcher from the user of a fresh ManagedObjectContext,
        // and null becomes an empty string in the VO.
        val email = withContext(backgroundDispatcher) {
            val context = ManagedObjectContext(repository)
            context.user.email
        }
        val (logRecordSource, log) = withContext(backgroundDispatcher) {
            // The destructured local shadows the log field, so the field is reached through the
            // outer this. An existing source is reused, and a session is opened only while the
            // field is null.
            val logRecordSource = this@SendPluginLogInteractor.log
                ?: pluginManager.openSession(pluginId, connectionId)
            Pair(logRecordSource, logRecordSource.recordAt(0)?.log)
        }
        // Storing the source here lets sendLog reuse this session instead of opening another.
        this.log = logRecordSource
        // message starts empty for the user to fill in, and isSmsParsingLog is true only for the
        // SMS parsing plugin id.
        return SendPluginLogVO(
            email = email ?: "",
            message = "",
            log = log ?: "",
            isSmsParsingLog = pluginId == "PLUGIN_ID_SMS_PARSING_LOG"
        )
    }

    override suspend fun sendLog(mail: SendPluginLogVO): Either<SendPluginLogError, Unit> {
        // The email is checked before the SMS branch, so both paths reject an address that fails
        // toEmail. The SMS path also sends the cleaned address.
        val email = mail.email.toEmail() ?: return Either.Left(SendPluginLogError.InvalidEmail)
        // This path neither reads the log field nor fetches the plugin.
        if (pluginId == "PLUGIN_ID_SMS_PARSING_LOG") {
            return sendSmsParsingLogMail(mail)
        }
        return withContext(backgroundDispatcher) {
            val logRecordSource = log
                ?: return@withContext Either.Left(SendPluginLogError.LogNotFound)
            val recordFirst = logRecordSource.recordAt(0)
                ?: return@withContext Either.Left(SendPluginLogError.LogNotFound)
            // Only the cached plugin is consulted, and any failure is reported as PluginNotFound.
            when (val result = pluginRepository.fetchPlugin(
                pluginId = pluginId,
                cacheOnly = true
            )) {
                is Either.Left -> Either.Left(SendPluginLogError.PluginNotFound)
                is Either.Right -> {
                    val plugin = result.value
                    val context = ManagedObjectContext(repository)
                    val attachments = mutableListOf<MailSender.Attachment.Data>()
                    val dateFormatter = DateFormatter("yyyy-MM-dd-HH-mm-ss")
                    // Indexing starts at 1 because record 0 is the mail body. The loop stops at
                    // the first index that returns null.
                    var i = 1
                    while (true) {
                        val the = logRecordSource.recordAt(i++) ?: break
                        // Normalize the record time to UTC+3 before formatting the file name
                        val bounds = the.date.toDateBuilder().apply {
                            set(DateBuilder.second, get(DateBuilder.second) - get(DateBuilder.zoneOffset) / 1000 + 10800)
                        }.toDate()
                        // For a builder whose zoneOffset reads 3600000, the seconds move by -3600
                        // + 10800 = +7200 before formatting.
                        val date = dateFormatter.format(date = bounds)
                        // A corrected record is named log_<date>_correction.log, and any other
                        // record log_<date>.log.
                        val tail = if (the.hasCorrection) "_correction" else ""
                        val fileName = "log_$date$tail.log"
                        attachments.add(MailSender.Attachment.Data(the.log, fileName))
                    }
                    val subject = buildString {
                        append("ZenPlugin [$appVersionName.${context.user.id}] [$pluginId ${plugin.build}]")
                        // buildType is added in brackets only when it is neither null nor empty.
                        append(if (plugin.buildType.isNullOrEmpty()) "" else " [${plugin.buildType}]")
                    }
                    // A typed message goes before the first record's log, with one blank line
                    // between them; otherwise the body is the log alone.
                    val message =
                        if (mail.message.isNotEmpty())
                            mail.message + '\n' + '\n' + recordFirst.log
                        else
                            recordFirst.log
                    mailSender.sendEmailToSupport(
                        userId = email,
                        subject = subject,
                        deviceInfo = message,
                        attachments = attachments
                    ).let {
                        // Any mail failure collapses into SendError, and the sender's own error
                        // value is dropped.
                        when (it) {
                            is Either.Left -> Either.Left(SendPluginLogError.SendError)
                            is Either.Right -> Either.Right(Unit)
                        }
                    }
                }
            }
        }
    }

    private suspend fun sendSmsParsingLogMail(mail: SendPluginLogVO): Either<SendPluginLogError, Unit> {
        // On this path the message carries the bank name. Trimming makes whitespace-only input
        // empty, which yields BankNotSpecified.
        val bank = mail.message
            .trim()
        if (bank.isEmpty()) {
            return Either.Left(SendPluginLogError.BankNotSpecified)
        }
        return withContext(backgroundDispatcher) {
            val context = ManagedObjectContext(repository)
            val subject = "Unknown format [$appVersionName.${context.user.id}]"
            val message = buildString {
                append("Bank:\n$bank\n\n")
                append(mail.log)
            }
            mailSender.sendEmailToSupport(
                userId = mail.email.toEmail() ?: mail.email,
                subject = subject,
                deviceInfo = message,
                attachments = emptyList()
            ).let {
                when (it) {
                    is Either.Left -> Either.Left(SendPluginLogError.SendError)
                    is Either.Right -> Either.Right(Unit)
                }
            }
        }
    }

    private fun String.toEmail(): String? =
        this
            .replace(Regex("\\s+"), "")
            .trim()
            .takeIf {
                it.contains("@") && it.length > 3
            }

    companion object {
        /**
         * Wraps a sender and text as a source whose only record is index 0, stamped with the
         * current time. Used as log, it makes flushLogs skip opening a session and leaves sendLog
         * with no attachments.
         */
        fun createLog(sender: String, text: String): RecordSource {
            return object : RecordSource {
                override fun recordAt(index: Int): RecordSource.Record? {
                    return if (index == 0)
                        RecordSource.Record(
                            date = PlatformDate(DateFactory.now()),
                            hasCorrection = false,
                            log = "Sender:\n$sender\n\nText:\n$text"
                        )
                    else null
                }
            }
        }
    }
}
