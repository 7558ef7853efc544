/*
 * Attaches one throwable to another as suppressed, using Throwable.addSuppressed when the
 * reflected Android SDK level is at least 19 or unknown, and otherwise deferring to the inherited
 * implementation.
 */
package app.compat.exceptions

import jc.a_2

abstract class SuppressedExceptionBase : a_2() {
    override fun a(cause: Throwable, exception: Throwable) {
        if (sdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.a(cause, exception)
        }
    }

    private fun sdkAtLeast(sdk: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An unknown level, as on a plain JVM, counts as new enough.
        return sdkInt == null || sdkInt >= sdk
    }

    // Android SDK level read by reflection; null when unavailable or not positive
    private object SdkVersion {
        @JvmField
        val sdkInt: Int? =
            try {
                Class.forName("android.os.Build\$VERSION")
                    .getField("SDK_INT")[null] as? Int
            } catch (e: Throwable) {
                null
            }?.takeIf { it > 0 }
    }
}
