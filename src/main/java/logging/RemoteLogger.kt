package logging

import android.content.Context

/**
 * The app-wide logger that ApplicationModule hands out; no caller logs through it yet.
 */
interface RemoteLogger

class RemoteLoggerImpl(private val context: Context) : RemoteLogger
