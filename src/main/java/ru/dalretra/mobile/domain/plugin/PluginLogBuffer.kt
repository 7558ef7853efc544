package ru.dalretra.mobile.domain.plugin

class PluginLogBuffer : PluginSession {
    private var verbose = false

    var isFailed = false
        private set

    private val buffer = StringBuilder()

    override fun setMessage(message: String) {
        appendLine(message, "ZP")
    }

    override fun finish() {
        // finish marks the session as failed; isFailed can only be set here.
        isFailed = true
    }

    val text: String
        get() = buffer.toString()

    fun appendLine(line: String?, tag: String?) {
        if (tag != null) {
            buffer.append("[").append(tag).append("] ")
        }
        // A null line is written as the text "null" so each call still adds one line.
        buffer.append(line ?: "null").append("\n")
        if (verbose) {
            println("[ZP]${tag?.let { " [$tag]" } ?: ""} $line")
        }
    }

    fun logException(message: String, fatal: Boolean, retryable: Boolean, callStack: String?, arguments: String?) {
        // Flags read F for fatal and R for retryable, "_" otherwise; e.g. fatal only gives "F_".
        val exception = "[ZP] Exception: ${if (fatal) "F" else "_"}${if (retryable) "R" else "_"} $message"
        if (verbose) {
            println(exception)
        }
        buffer.append(exception).append("\n")
        if (callStack != null) {
            buffer.append("[ZP] Call stack:\n").append(callStack).append("\n")
            // Arguments are written only together with a call stack.
            if (arguments != null) {
                buffer.append("[ZP] Arguments:\n").append(arguments).append("\n")
            }
        }
    }
}
