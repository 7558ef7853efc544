/*
 * Adapts a TransferMerger to the Interpreter interface: create wraps a new instance in a
 * TransferModel, and interpret runs a feature vector through merge and returns the first float of
 * the output.
 */
package classifier

import android.content.Context
import app.model.TransferMerger
import ru.dalretra.mobile.domain.ml.BinaryClassificationModel.Interpreter
import transfer.detection.TransferModel

class AltBinaryClassifier(private val context: Context) : Interpreter {
    companion object {
        fun create(context: Context): TransferModel =
            TransferModel(AltBinaryClassifier(context))
    }

    private val model: TransferMerger
    override fun interpret(data: FloatArray): Float? {
        return try {
            // Calls are serialised on the shared model; any thrown error, including a missing
            // output, makes interpret return null.
            val outputs = synchronized(model) {
                model.merge(data.toTensorBuffer())
            }
            val output = outputs.output
            output!!.floatArray[0]
        } catch (e: Throwable) {
            null
        }
    }

    init {
        model = TransferMerger.create(context)
    }
}
