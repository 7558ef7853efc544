package ru.dalretra.mobile.domain.interactor.prediction

/**
 * Sends prediction messages to a listener when one is set, or otherwise to standard output, to an
 * in-memory text buffer, or both.
 */
class PredictionLog {
	enum class LogType { CONSOLE, FILE, BOTH }

	private val buffer = StringBuilder()
	private var listener: ((String, Int) -> Unit)? = null
	val text: String
		get() = buffer.toString()

	fun log(msg: String = "", type: LogType = LogType.BOTH) {
		// The listener gets 0 for CONSOLE and 1 for FILE or BOTH, and when it is present nothing
		// is printed or buffered.
		listener?.invoke(msg, if (type == LogType.CONSOLE) 0 else 1) ?: run {
			if (type != LogType.FILE) {
				println("Prediction: $msg")
			}
			if (type != LogType.CONSOLE) {
				buffer.append("$msg\n")
			}
		}
	}
}
