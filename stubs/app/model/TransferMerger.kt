/*
 * Stand-in for the TensorFlow Lite model binding class TransferMerger (generated from a trained .tflite model
 * that is not shipped here). It lets the classifiers run: every call fails as "no model", which
 * their interpret() turns into an unknown (null) score.
 */
package app.model

import android.content.Context
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

class TransferMerger private constructor() {
    class Outputs(val output: TensorBuffer?)

    fun merge(input: TensorBuffer): Outputs = throw UnsupportedOperationException("the trained model of TransferMerger is not shipped")

    companion object {
        fun create(context: Context): TransferMerger = TransferMerger()
    }
}
