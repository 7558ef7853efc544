/*
 * Stand-in for the TensorFlow Lite model binding class ReminderMarkerMatcher (generated from a trained .tflite model
 * that is not shipped here). It lets the classifiers run: every call fails as "no model", which
 * their interpret() turns into an unknown (null) score.
 */
package app.model

import android.content.Context
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class ReminderMarkerMatcher private constructor() {
    class Outputs(val output: TensorBuffer?)

    fun match(input: TensorBuffer): Outputs = throw UnsupportedOperationException("the trained model of ReminderMarkerMatcher is not shipped")

    companion object {
        fun create(context: Context): ReminderMarkerMatcher = ReminderMarkerMatcher()
    }
}
