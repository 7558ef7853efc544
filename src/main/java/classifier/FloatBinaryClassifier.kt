/*
 * Adapts a ReminderMarkerMatcher to the Interpreter interface: create wraps a new instance in a
 * DuplicateTransactionModel, and interpret runs a feature vector through match and returns the
 * first float of the output.
 */
package classifier

import android.content.Context
import app.model.ReminderMarkerMatcher
import classification.DuplicateTransactionModel
import ru.dalretra.mobile.domain.ml.BinaryClassificationModel.Interpreter

class FloatBinaryClassifier(private val context: Context) : Interpreter {
    companion object {
        fun create(context: Context): DuplicateTransactionModel =
            DuplicateTransactionModel(FloatBinaryClassifier(context))
    }

    private val model: ReminderMarkerMatcher
    override fun interpret(data: FloatArray): Float? {
        return try {
            // Calls are serialised on the shared model, and any thrown error, including a null
            // output, makes interpret return null instead of a score.
            val outputs = synchronized(model) {
                model.match(data.toTensorBuffer())
            }
            val output = outputs.output
            output!!.floatArray[0]
        } catch (e: Throwable) {
            null
        }
    }

    init {
        model = ReminderMarkerMatcher.create(context)
    }
}
