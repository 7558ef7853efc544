/*
 * Turns a value of type T into a normalized feature vector, scores it with the interpreter and
 * compares the score against the threshold. Feature names, means and standard deviations are
 * parsed lazily from the CSV on first use. Each raw value comes from featureValue, which by
 * default delegates to computeFeature, which subclasses override.
 */
package ru.dalretra.mobile.domain.ml

abstract class BinaryClassificationModel<T>(
    private val interpreter: Interpreter,
    private val threshold: Float,
    val version: String,
    featureMeanStdCsv: String
) {
    data class Feature(
        val name: String,
        val mean: Double,
        val std: Double,
    )

    interface Interpreter {
        fun interpret(input: FloatArray): Float?
    }

    open fun predict(value: T): Boolean? {
        // A missing feature value makes the prediction false, not null; null comes only when the
        // interpreter gives no score.
        val vector = toFeatureVector(value) ?: return false
        val result = interpreter.interpret(vector) ?: return null
        return result > threshold
    }

    open fun toFeatureVector(value: T): FloatArray? {
        // The first access to features parses the CSV and throws IllegalArgumentException on a
        // malformed line or a duplicate name.
        val features = FloatArray(features.size)
        this.features.forEachIndexed { index, feature ->
            val rawValue = featureValue(feature.name, value) ?: return null
            // Standardizes the value, e.g. raw 5.0 with mean 3.0 and std 2.0 gives 1.0.
            features[index] = ((rawValue - feature.mean) / feature.std).toFloat()
        }
        return features
    }

    open fun featureValue(name: String, value: T): Double? = computeFeature(name, value)

    open fun computeFeature(feature: String, data: T): Double = throw IllegalArgumentException("unexpected feature $feature")

    fun encodeEquality(first: Any?, second: Any?, nullsAreMismatch: Boolean = true): Double =
        if (nullsAreMismatch && (first == null || second == null) || first != second) {
            0.0
        } else {
            1.0
        }

    // Each CSV line is "name,mean,std"; feature names must be unique.
    private val features: List<Feature> by lazy {
        val count = 3
        val features = featureMeanStdCsv.split("[\\r\\n]+".toRegex())
            .map { line ->
                val parts = line.split(",")
                require(parts.size == count) { "unexpected csv line $line" }
                // Number-parse failures are rethrown as IllegalArgumentException naming the
                // offending line.
                runCatching {
                    Feature(
                        name = parts[0],
                        mean = parts[1].toDouble(),
                        std = parts[2].toDouble(),
                    )
                }.getOrElse { throw IllegalArgumentException("unexpected csv line $line") }
            }
        val featureGroups = features.groupBy { it.name }
        featureGroups.forEach { group ->
            require(group.value.size <= 1) { "unexpected feature duplicates ${group.value}" }
        }
        features
    }
}
