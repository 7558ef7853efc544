/*
 * Wraps a feature array as a FLOAT32 tensor of shape [1, size], a single batch row holding every
 * value.
 */
package classifier

import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

fun FloatArray.toTensorBuffer(): TensorBuffer {
    val inBufferShape = intArrayOf(1, size)
    val inBuffer = TensorBuffer.createFixedSize(inBufferShape, DataType.FLOAT32)
    inBuffer.loadArray(this)
    return inBuffer
}
