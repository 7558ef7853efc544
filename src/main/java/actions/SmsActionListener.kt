package actions

import parsing.ParsingOutput

/**
 * The actions taken on one SMS in the parsing dialog, as the SMS list presenter handles them.
 */
interface SmsActionListener : ParsingOutput
