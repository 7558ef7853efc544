/*
 * Decides whether two transactions are duplicates by extending a binary classification model with
 * a 0.8 threshold, the VERSION tag and the WEIGHTS table. toFeatureVector first applies a cheap
 * gate on date, type, tag, merchant, instruments and converted amounts, and returns null for pairs
 * that fail it. Pairs that pass go to the base class's toFeatureVector. computeFeature turns a
 * feature name into a number built from the first (left) and second (right) transaction, using the
 * small helper functions above it.
 */
package classification

import app.numeric.NumericUtils
import kotlin.math.abs
import ru.dalretra.mobile.domain.ml.BinaryClassificationModel
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.isInteger

public class DuplicateTransactionModel(
    interpreter: BinaryClassificationModel.Interpreter,
) : BinaryClassificationModel<Pair<DuplicateTransactionModel.Transaction, DuplicateTransactionModel.Transaction>>(interpreter, 0.8f, VERSION, WEIGHTS) {
    /**
     * When false, toFeatureVector skips the gate and hands every pair to the base class unchanged.
     */
    private var enabled: Boolean = true

    /**
     * One side of a candidate pair; whether it counts as income, outcome or transfer is derived
     * from which of income and outcome is zero.
     */
    data class Transaction(
        val date: PlatformDate,
        val outcome: Decimal,
        val outcomeConverted: Decimal,
        val outcomeAccountId: String,
        val outcomeAccountInstrumentId: String,
        val outcomeAccountType: Account.Type,
        val income: Decimal,
        val incomeConverted: Decimal,
        val incomeAccountId: String,
        val incomeAccountInstrumentId: String,
        val incomeAccountType: Account.Type,
        val payee: String?,
        val tagId: String?,
        val mcc: Int?,
        val merchantId: String?,
    )

    private fun endsWithNine(value: Decimal):Double {
        /**
         * Only the digits of the Int form are tested, so a fractional part plays no role; a value
         * whose Int form is 19 or -9 yields 1.0.
         */
        return if (value.toInt().toString().endsWith("9")) 1.0 else 0.0
    }

    private fun safeRatio(numerator: Decimal, denominator: Decimal): Double {
        val num = numerator.toDouble()
        val den = denominator.toDouble()
        // A zero denominator gives -1.0, which lies outside the gate's 0.47..1.5 band, so a zero
        // right-hand amount never passes that ratio test.
        if (den == 0.0) return -1.0
        val ratio = num / den
        return ratio
    }
    
    private fun logRatioDiff(num1: Decimal, num2: Decimal): Double {
        var abs1 = num1.abs().toDouble()
        var abs2 = num2.abs().toDouble()
        // Zero amounts map to the clamp limits: a zero left side gives -10.0 even when the right
        // side is also zero, because it is checked first.
        if (abs1 == 0.0) return -10.0
        if (abs2 == 0.0) return 10.0
        // The result is the difference of the two normalized magnitudes, kept inside [-10, 10] so
        // that extreme amounts cannot dominate the feature.
        return (NumericUtils.normalizeDouble(abs1) - NumericUtils.normalizeDouble(abs2)).coerceAtMost(10.0).coerceAtLeast(-10.0)
    }
    
    /**
     * Jaccard index over lower-cased, space-separated tokens: "Coffee Shop" vs "coffee bar" share
     * {coffee} out of {coffee, shop, bar}, giving 1/3; a null on either side returns -1.0.
     */
    private fun tokenJaccard(text1: String?, text2: String?): Double {
        if (text1 == null || text2 == null) return -1.0
        val set1 = text1.lowercase().split(" ").toSet()
        val set2 = text2.lowercase().split(" ").toSet()
        val intersection = set1.intersect(set2)
        val union = set1.size + set2.size - intersection.size
        return if (union == 0) 0.0 else intersection.size.toDouble() / union
    }
    private fun transactionType(transaction: Transaction): String = classifyType(transaction.income, transaction.outcome)

    /**
     * A zero income wins first, so a transaction with both amounts zero is classed as "outcome";
     * only when both are non-zero is it a "transfer".
     */
    private fun classifyType(income: Decimal, outcome: Decimal): String = when {
        income.signum() == 0 -> "outcome"
        outcome.signum() == 0 -> "income"
        else -> "transfer"
    }

    /**
     * Counts how many times divisor divides number exactly: 1500 → 150 → 15 gives 2.0.
     * Non-positive input returns -1.0, which also keeps zero from recursing forever.
     */
    private fun divisibilityDepth(number: Int, divisor: Int): Double {
        if (number <= 0) return -1.0
        if (number % divisor != 0) return 0.0
        return 1.0 + divisibilityDepth(number / divisor, divisor)
    }

    private fun integerFlag(value: Number): Double = if (value.isInteger()) 1.0 else 0.0

    private fun nullFlag(value: Any?): Double = if (value == null) 1.0 else 0.0

    // Only pairs that are close in date, type, tag, merchant, instruments and converted amount get a feature vector.
    override fun toFeatureVector(data: Pair<Transaction, Transaction>): FloatArray?{
       // Bypasses the duplicate gate entirely.
       if (!enabled) {
           return super.toFeatureVector(data)
       }

       val (left, right) = data
       // The absolute value makes the gate independent of pair order; with `< 9`, pairs up to 8
       // days apart pass.
       val dateDiff = abs(DateUtils2.daysBetween(left.date, right.date))

       // A null tag or merchant on either side counts as compatible, but both instrument ids must
       // match exactly.
       val matches = dateDiff < 9 &&
               transactionType(left) == transactionType(right) &&
               (left.tagId == null || right.tagId == null || left.tagId == right.tagId) &&
               (left.merchantId == null || right.merchantId == null || left.merchantId == right.merchantId) &&
               left.incomeAccountInstrumentId == right.incomeAccountInstrumentId &&
               (left.outcomeAccountInstrumentId == right.outcomeAccountInstrumentId) &&
               run {
                  // The income ratio is tried first. For outcome-only transactions incomeConverted
                  // is zero, so safeRatio gives -1.0 and the check falls through to
                  // outcomeConverted. The band is not symmetric: 100 vs 210 gives 0.476 and
                  // passes, while 210 vs 100 gives 2.1 and fails.
                  val ratioInc = safeRatio(left.incomeConverted, right.incomeConverted)
                  if (ratioInc in 0.47..1.5) true
                  else {
                      val ratioOut = safeRatio(left.outcomeConverted, right.outcomeConverted)
                      ratioOut in 0.47..1.5
                  }
               }

        // Null marks a pair the gate rejected, so it is never scored.
        return if (matches)  super.toFeatureVector(data) else null
    }

    /**
     * Takes the first two digits after left-padding to two characters: 5411 gives "54", 7 gives
     * "07", and a null MCC gives "n/a".
     */
    private fun mccPrefix(mcc: Int?): String = mcc?.toString()?.padStart(2, '0')?.substring(0, 2) ?: "n/a"

    /**
     * Names starting with "r_" or "isnull_r_" read the second transaction; the "match_" names
     * compare the two sides. Most other names read only the first. diff_days is signed, unlike the
     * absolute difference used in the gate. Any name without a branch here throws
     * IllegalArgumentException.
     */
    override fun computeFeature(feature: String, data: Pair<Transaction, Transaction>): Double =
        when (feature) {
            "isnull_tag" -> nullFlag(data.first.tagId)
            "match_merchant_id" -> encodeEquality(data.first.merchantId, data.second.merchantId)
            "match_merchant" -> encodeEquality(data.first.payee, data.second.payee)
            "isnull_merchant" -> nullFlag(data.first.payee)
            "text_similarity_merchant" -> tokenJaccard(data.second.payee, data.first.payee)
            "ratio_income_converted" -> logRatioDiff(data.first.incomeConverted, data.second.incomeConverted)
            "ratio_outcome_converted" -> logRatioDiff(data.first.outcomeConverted, data.second.outcomeConverted)
            "match_tag" -> encodeEquality(data.first.tagId, data.second.tagId)
            "isnull_r_tag" -> nullFlag(data.second.tagId)
            "account_type_income_checking" -> encodeEquality(data.first.incomeAccountType, Account.Type.CHECKING)
            "account_type_income_ccard" -> encodeEquality(data.first.incomeAccountType, Account.Type.CARD)
            "account_type_outcome_ccard" -> encodeEquality(data.first.outcomeAccountType, Account.Type.CARD)
            "account_type_income_loan" -> encodeEquality(data.first.incomeAccountType, Account.Type.LOAN)
            "account_type_outcome_loan" -> encodeEquality(data.first.outcomeAccountType, Account.Type.LOAN)
            "match_account_income" -> encodeEquality(data.first.incomeAccountId, data.second.incomeAccountId)
            "r_account_type_outcome_ccard" -> encodeEquality(data.second.outcomeAccountType, Account.Type.CARD)
            "match_date" -> encodeEquality(data.first.date, data.second.date)
            "isnull_r_merchant" -> nullFlag(data.second.payee)
            "integerness_outcome" -> integerFlag(data.first.outcome)
            "r_tran_type_transfer" -> encodeEquality(transactionType(data.second), "transfer")
            "roundness_outcome" -> divisibilityDepth(data.first.outcome.toInt(), 10)
            "basic_mcc_49" -> encodeEquality(mccPrefix(data.first.mcc), "49")
            "basic_mcc_48" -> encodeEquality(mccPrefix(data.first.mcc), "48")
            "basic_mcc_41" -> encodeEquality(mccPrefix(data.first.mcc), "41")
            "basic_mcc_54" -> encodeEquality(mccPrefix(data.first.mcc), "54")
            "basic_mcc_58" -> encodeEquality(mccPrefix(data.first.mcc), "58")
            "isnull_merchant_id" -> nullFlag(data.first.merchantId)
            "match_account_outcome" -> encodeEquality(data.first.outcomeAccountId, data.second.outcomeAccountId)
            "r_account_type_income_ccard" -> encodeEquality(data.second.incomeAccountType, Account.Type.CARD)
            "isnull_r_merchant_id" -> nullFlag(data.second.merchantId)
            "match_outcome" -> encodeEquality(data.first.outcome, data.second.outcome)
            "match_outcome_converted" -> encodeEquality(data.first.outcomeConverted, data.second.outcomeConverted)
            "basic_mcc_n/a" -> encodeEquality(mccPrefix(data.first.mcc), "n/a")
            "tran_type_income" -> encodeEquality(transactionType(data.first), "income")
            "diff_days" -> DateUtils2.daysBetween(data.first.date, data.second.date).toDouble()
            "r_tran_type_income" -> encodeEquality(transactionType(data.second), "income")
            "r_tran_type_outcome" -> encodeEquality(transactionType(data.second), "outcome")
            "r_account_type_income_loan" -> encodeEquality(data.second.incomeAccountType, Account.Type.LOAN)
            "endswithnine_outcome"->endsWithNine(data.first.outcome)
            "r_account_type_outcome_loan" -> encodeEquality(data.second.outcomeAccountType, Account.Type.LOAN)
            "r_account_type_income_checking" -> encodeEquality(data.second.incomeAccountType, Account.Type.CHECKING)
            "match_income" -> encodeEquality(data.first.income, data.second.income)
            "match_income_converted" -> encodeEquality(data.first.incomeConverted, data.second.incomeConverted)
            "tran_type_outcome" -> encodeEquality(transactionType(data.first), "outcome")
            "tran_type_transfer" -> encodeEquality(transactionType(data.first), "transfer")
            "roundness_income" -> divisibilityDepth(data.first.income.toInt(), 10)
            "ratio_outcome" -> logRatioDiff(data.first.outcome, data.second.outcome)
            "ratio_income" -> logRatioDiff(data.first.income, data.second.income)
            "integerness_income" -> integerFlag(data.first.income)
            else -> throw IllegalArgumentException("unexpected feature $feature")
        }

    public companion object {
        /**
         * Passed to the base class together with WEIGHTS.
         */
        private const val VERSION: String = "20230804"

        /**
         * Each row is a feature name followed by two numbers that the base class reads. Any listed
         * name that is computed must have a branch in computeFeature, or that call throws. Some
         * computeFeature branches, such as basic_mcc_41, have no row here.
         */
        private val WEIGHTS: String = """
account_type_income_ccard,0.77,0.42
account_type_income_loan,0.03,0.17
account_type_outcome_ccard,0.8,0.4
basic_mcc_48,0.02,0.14
basic_mcc_49,0.02,0.13
basic_mcc_54,0.06,0.24
basic_mcc_58,0.04,0.2
basic_mcc_n/a,0.75,0.43
diff_days,-0.09,8.63
endswithnine_outcome,0.08,0.28
integerness_income,0.9,0.3
integerness_outcome,0.73,0.45
isnull_merchant,0.41,0.49
isnull_merchant_id,0.85,0.36
isnull_r_merchant,0.6,0.49
isnull_r_merchant_id,0.85,0.35
isnull_r_tag,0.14,0.35
isnull_tag,0.2,0.4
match_account_income,0.55,0.5
match_account_outcome,0.56,0.5
match_date,0.26,0.44
match_income,0.71,0.45
match_merchant,0.12,0.33
match_merchant_id,0.04,0.19
match_outcome,0.31,0.46
match_tag,0.44,0.5
r_account_type_income_ccard,0.75,0.43
r_account_type_income_checking,0.11,0.32
r_account_type_income_loan,0.04,0.2
r_tran_type_income,0.14,0.35
r_tran_type_outcome,0.72,0.45
r_tran_type_transfer,0.13,0.34
ratio_income,-6.11,6.23
ratio_outcome,-1.25,3.73
roundness_income,-0.23,1.39
roundness_outcome,0.72,1.31
text_similarity_merchant,-0.55,0.71
tran_type_income,0.13,0.34
tran_type_outcome,0.68,0.47
tran_type_transfer,0.19,0.39
""".trimIndent()
    }
}
