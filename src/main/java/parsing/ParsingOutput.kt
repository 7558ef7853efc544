package parsing

import android.content.Context
import ru.dalretra.android.tableobjects.SMS

/**
 * Receives the buttons of the SMS parsing dialog (ParsingView) and its account picker.
 */
interface ParsingOutput {
    fun onSendClick(context: Context, sms: SMS)

    fun onSkipClick()

    fun onCreateClick()

    fun onCancelClick()

    fun onAccountSelected(accId: String)
}
