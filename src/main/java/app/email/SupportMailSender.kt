package app.email

import android.content.Intent
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.data.MailSender
import ru.dalretra.mobile.util.Either

/**
 * Sends a message to support through the device's mail app: the device info and the user id
 * form the text, each attachment follows it.
 */
object SupportMailSender : MailSender {
    override fun sendEmailToSupport(
        subject: String,
        deviceInfo: String,
        userId: String?,
        attachments: List<MailSender.Attachment>
    ): Either<Throwable, Unit> = try {
        val text = StringBuilder(deviceInfo).append("\nuser: ").append(userId)
        attachments.forEach { if (it is MailSender.Attachment.Data) text.append("\n\n").append(it.filename).append(":\n").append(it.data) }
        val email = Intent(Intent.ACTION_SEND).setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text.toString())
        DalreTra.getAppContext().startActivity(Intent.createChooser(email, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        Either.Right(Unit)
    } catch (e: Exception) {
        Either.Left(e)
    }
}
