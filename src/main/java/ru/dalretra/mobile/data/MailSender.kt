/*
 * Declares a contract for emailing support with a subject, device details, an optional user id and
 * attachments, and returns the outcome as an Either.
 */
package ru.dalretra.mobile.data

import ru.dalretra.mobile.util.Either

interface MailSender {

    fun sendEmailToSupport(
        subject: String,
        deviceInfo: String,
        userId: String?,
        attachments: List<Attachment>
    ): Either<Throwable, Unit>

    sealed class Attachment {

        data class Data(val data: String, val filename: String) : Attachment()

    }

}
