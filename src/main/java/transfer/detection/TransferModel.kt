/*
 * Turns a candidate pair of one outgoing and one incoming transaction into the numeric features a
 * binary transfer classifier reads. The constructor's table lists each feature name with two
 * numbers, and featureValue computes the value for one name from the pair. Each pair goes through
 * featureValue once per name, which picks a branch and calls the private helpers. Most helpers
 * return 1.0 or 0.0 flags, and some return counts, amounts or null when a value falls outside its
 * allowed window. The helpers keep no state between calls, so features can be computed in any
 * order.
 */
package transfer.detection

import ru.dalretra.mobile.domain.ml.BinaryClassificationModel
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.daysBetween
import ru.dalretra.mobile.platform.toDateBuilder

/**
 * Each row of the table is a feature name followed by two numbers. Every name here must have a
 * matching branch in featureValue, because an unknown name throws there.
 */
class TransferModel(interpreter: BinaryClassificationModel.Interpreter) :
    BinaryClassificationModel<Pair<TransferModel.TransferPart, TransferModel.TransferPart>>(
        interpreter,
        0.5f,
        "20220831",
        """
            income,14447.72,133010.9
            diff_out_in,47.92,2601.11
            ratio_out_in,1.01,0.01
            diff_dt_hours,0.65,25.79
            equality_flag,0.73,0.44
            outcome_integer_flag,0.85,0.36
            income_integer_flag,0.87,0.34
            outcome_power,1.66,1.65
            income_power,1.81,1.59
            fixed_commission_flag,0.05,0.22
            percentage_commission_flag,0.07,0.26
            diff_date_days,0.02,1.1
            outcome_payee_null_flag,0.41,0.49
            income_payee_null_flag,0.7,0.46
            outcome_payee_name_flag,0.31,0.46
            income_payee_name_flag,0.22,0.41
            outcome_payee_latin_letter_flag,0.19,0.39
            income_payee_latin_letter_flag,0.04,0.19
            outcome_payee_one_word_flag,0.07,0.25
            income_payee_one_word_flag,0.01,0.12
            outcome_payee_keyword_flag,0.01,0.11
            income_payee_keyword_flag,0.0,0.06
            outcome_source_n/a,0.12,0.33
            outcome_source_plugin,0.82,0.39
            outcome_source_push,0.03,0.17
            outcome_source_sms,0.02,0.15
            outcome_account_type_cash,0.07,0.25
            outcome_account_type_checking,0.11,0.31
            outcome_account_type_credit_card,0.08,0.27
            outcome_account_type_debit_card,0.74,0.44
            outcome_account_type_deposit,0.0,0.06
            outcome_account_type_loan,0.0,0.06
            income_source_n/a,0.13,0.34
            income_source_plugin,0.83,0.38
            income_source_push,0.02,0.15
            income_source_sms,0.02,0.13
            income_account_type_cash,0.08,0.26
            income_account_type_checking,0.13,0.34
            income_account_type_credit_card,0.06,0.24
            income_account_type_debit_card,0.71,0.45
            income_account_type_deposit,0.01,0.1
            income_account_type_loan,0.01,0.08
            outcome_date_weekday_cat_fri,0.16,0.37
            outcome_date_weekday_cat_mon,0.15,0.36
            outcome_date_weekday_cat_sat-sun,0.24,0.43
            outcome_date_weekday_cat_tue-thu,0.45,0.5
            income_date_weekday_cat_fri,0.17,0.37
            income_date_weekday_cat_mon,0.15,0.36
            income_date_weekday_cat_sat-sun,0.23,0.42
            income_date_weekday_cat_tue-thu,0.45,0.5
        """.trimIndent()
) {

    // One side of a candidate transfer. date drives the day difference and weekday buckets,
    // created drives the hour difference, and accountCreditLimit only splits cards into credit or
    // debit.
    data class TransferPart(
            val date: PlatformDate,
            val created: PlatformDate,
            val source: Transaction.Source?,
            val accountType: Account.Type,
            val accountCreditLimit: Decimal,
            val sum: Decimal,
            val payee: String?,
            val comment: String?
    )

    // Returns null for ratio_out_in outside 1.0..1.05 and diff_dt_hours outside -72..72. Other
    // branches always give a number, or throw for a name not listed.
    override fun featureValue(feature: String, data: Pair<TransferPart, TransferPart>): Double? {
        /**
         * The pair order matters: the first element is the outgoing part and the second the
         * incoming one. Swapping them flips the sign of the differences and moves the ratio below
         * 1.
         */
        val (outcome, income) = data
        /**
         * Worked examples: outgoing 1010 and incoming 1000 give diff_out_in 10 and ratio_out_in
         * 1.01. An incoming record created 90 minutes after the outgoing one gives diff_dt_hours
         * 1.5, and a gap of four days gives null.
         */
        return when (feature) {
            "fixed_commission_flag" -> isFixedCommission(outcome.sum - income.sum)
            "percentage_commission_flag" -> isPercentageCommission(outcome.sum / income.sum)
            "income" -> income.sum.toDouble()
            "outcome_payee_null_flag" -> encodeEquality(outcome.payee, null, false)
            "income_payee_null_flag" -> encodeEquality(income.payee, null, false)
            "diff_out_in" -> (outcome.sum - income.sum).toDouble()
            "ratio_out_in" -> (outcome.sum / income.sum).toDouble().takeIf { it in (1.0..1.05) }
            "equality_flag" -> encodeEquality(income.sum, outcome.sum)
            "diff_date_days" -> income.date.daysBetween(outcome.date).toDouble()
            "diff_dt_hours" -> (income.created.timeMillis - outcome.created.timeMillis)
                .div(3600000.0)
                .takeIf { it in (-72.0..72.0) }
            "outcome_date_weekday_cat_fri" -> encodeEquality(weekdayCategory(outcome.date), "fri")
            "outcome_date_weekday_cat_mon" -> encodeEquality(weekdayCategory(outcome.date), "mon")
            "outcome_date_weekday_cat_sat-sun" -> encodeEquality(weekdayCategory(outcome.date), "sat-sun")
            "outcome_date_weekday_cat_tue-thu" -> encodeEquality(weekdayCategory(outcome.date), "tue-thu")
            "income_date_weekday_cat_fri" -> encodeEquality(weekdayCategory(income.date), "fri")
            "income_date_weekday_cat_mon" -> encodeEquality(weekdayCategory(income.date), "mon")
            "income_date_weekday_cat_sat-sun" -> encodeEquality(weekdayCategory(income.date), "sat-sun")
            "income_date_weekday_cat_tue-thu" -> encodeEquality(weekdayCategory(income.date), "tue-thu")
            "outcome_payee_one_word_flag" -> isOneWord(outcome.payee)
            "income_payee_one_word_flag" -> isOneWord(income.payee)
            "outcome_payee_name_flag" -> isPersonName(outcome.payee)
            "income_payee_name_flag" -> isPersonName(income.payee)
            "outcome_payee_latin_letter_flag" -> hasLatinLetters(outcome.payee)
            "income_payee_latin_letter_flag" -> hasLatinLetters(income.payee)
            "outcome_payee_keyword_flag" -> hasTransferKeyword(outcome.payee)
            "income_payee_keyword_flag" -> hasTransferKeyword(income.payee)
            "outcome_source_n/a" -> encodeEquality(sourceName(outcome), "n/a")
            "outcome_source_plugin" -> encodeEquality(sourceName(outcome), "plugin")
            "outcome_source_push" -> encodeEquality(sourceName(outcome), "push")
            "outcome_source_sms" -> encodeEquality(sourceName(outcome), "sms")
            "income_source_n/a" -> encodeEquality(sourceName(income), "n/a")
            "income_source_plugin" -> encodeEquality(sourceName(income), "plugin")
            "income_source_push" -> encodeEquality(sourceName(income), "push")
            "income_source_sms" -> encodeEquality(sourceName(income), "sms")
            "outcome_account_type_cash" -> encodeEquality(accountKind(outcome), "cash")
            "outcome_account_type_checking" -> encodeEquality(accountKind(outcome), "checking")
            "outcome_account_type_credit_card" -> encodeEquality(accountKind(outcome), "credit_card")
            "outcome_account_type_debit_card" -> encodeEquality(accountKind(outcome), "debit_card")
            "outcome_account_type_deposit" -> encodeEquality(accountKind(outcome), "deposit")
            "outcome_account_type_loan" -> encodeEquality(accountKind(outcome), "loan")
            "income_account_type_cash" -> encodeEquality(accountKind(income), "cash")
            "income_account_type_checking" -> encodeEquality(accountKind(income), "checking")
            "income_account_type_credit_card" -> encodeEquality(accountKind(income), "credit_card")
            "income_account_type_debit_card" -> encodeEquality(accountKind(income), "debit_card")
            "income_account_type_deposit" -> encodeEquality(accountKind(income), "deposit")
            "income_account_type_loan" -> encodeEquality(accountKind(income), "loan")
            "outcome_power" -> powerOfTen(outcome.sum)
            "income_power" -> powerOfTen(income.sum)
            "outcome_integer_flag" -> isInteger(outcome.sum)
            "income_integer_flag" -> isInteger(income.sum)
            else -> throw IllegalArgumentException("unexpected feature $feature")
        }
    }

    // Flags a whole difference of 5 to 200 in steps of 5. A difference of 50 gives 1.0, while 3,
    // 250, 0 or a negative difference give 0.0.
    private fun isFixedCommission(sum: Decimal): Double {
        // Checked before toLong, so a difference such as 50.5 is not truncated to 50 and wrongly
        // flagged.
        if (isInteger(sum) == 0.0) return 0.0
        val value = sum.toLong()
        return when {
            value % 5 != 0L -> 0.0
            value <= 0 -> 0.0
            value > 200 -> 0.0
            else -> 1.0
        }
    }

    // Expresses the ratio's excess over 1 in tenths of a percent, truncated toward zero. Steps of
    // 5 from 5 to 50 (0.5% to 5%) are flagged, so 1.01 gives 10 and then 1.0. A ratio a hair below
    // a step truncates to the integer beneath it and may miss.
    private fun isPercentageCommission(ratio: Decimal): Double {
        val value = ((ratio.toDouble() - 1) * 1000).toInt()
        return when {
            value % 5 != 0 -> 0.0
            value <= 0 -> 0.0
            value > 50 -> 0.0
            else -> 1.0
        }
    }

    // Matches a single capitalised word, in either Cyrillic or Latin letters, whose other letters
    // are all upper or all lower case. "Ivan" and "IVAN" match, but "IVan", "I" and "Ivan Petrov"
    // do not.
    private fun isOneWord(payee: String?): Double {
        return when {
            payee == null -> 0.0
            "^([А-ЯЁ]([А-ЯЁ]+|[а-яё]+)|[A-Z]([A-Z]+|[a-z]+))$".toRegex().matches(payee) -> 1.0
            else -> 0.0
        }
    }

    // Matches two or three words separated by single whitespace, all in one script. The last word
    // may be a lone capital initial, optionally followed by one character from the bracket class,
    // such as a dot or an asterisk. "Иванов Иван И." and "PETROV I" match, while mixing Cyrillic
    // and Latin words fails both patterns.
    private fun isPersonName(payee: String?): Double {
        return when {
            payee == null -> 0.0
            "^[А-ЯЁ]([А-ЯЁ]+|[а-яё]+)\\s([А-ЯЁ]([А-ЯЁ]+|[а-яё]+)\\s)?[А-ЯЁ]([А-ЯЁ]*|[а-яё]*)([\\.|*])?$".toRegex().matches(payee) -> 1.0
            "^[A-Z]([A-Z]+|[a-z]+)\\s([A-Z]([A-Z]+|[a-z]+)\\s)?[A-Z]([A-Z]*|[a-z]*)([\\.|*])?$".toRegex().matches(payee) -> 1.0
            else -> 0.0
        }
    }

    // A single ASCII Latin letter anywhere in the payee is enough for the flag.
    private fun hasLatinLetters(payee: String?): Double {
        return when {
            payee == null -> 0.0
            "[A-Za-z]".toRegex().containsMatchIn(payee) -> 1.0
            else -> 0.0
        }
    }

    // Lowercasing first lets "Perevod" or "P2P" match. The search is a substring search, so a
    // keyword inside a longer word also counts.
    private fun hasTransferKeyword(payee: String?): Double {
        return when {
            payee == null -> 0.0
            "(card2card|c2c|p2p|perevod|перевод)".toRegex().containsMatchIn(payee.lowercase()) -> 1.0
            else -> 0.0
        }
    }

    // A null source becomes "n/a". featureValue compares only against n/a, plugin, push and sms.
    private fun sourceName(part: TransferPart) = part.source?.name?.lowercase() ?: "n/a"

    // Cards with a positive credit limit count as credit_card; a zero or negative limit gives
    // debit_card. EMONEY is reported as checking, and every other type uses its lowercased enum
    // name.
    private fun accountKind(part: TransferPart): String {
        return when (part.accountType) {
            Account.Type.CARD -> if (part.accountCreditLimit.signum() > 0) "credit_card" else "debit_card"
            Account.Type.EMONEY -> "checking"
            else -> part.accountType.name.lowercase()
        }
    }

    // Non-integer amounts give -1. Whole amounts give their count of trailing decimal zeros, so
    // 15000 gives 3, 1234 gives 0, and 0 or negatives give -1 through countDivisions.
    private fun powerOfTen(value: Decimal): Double {
        return when (isInteger(value)) {
            0.0 -> -1.0
            else -> countDivisions(value.toLong()).toDouble()
        }
    }

    // Rounds half up to zero decimals and compares the result with the original value, so only
    // amounts with no fractional part give 1.0.
    private fun isInteger(value: Decimal) = if (value.setScale(0, RoundingMode.HALF_UP) == value) 1.0 else 0.0

    // Number of times value divides evenly by base; -1 for non-positive values.
    private fun countDivisions(value: Long, base: Long = 10): Int {
        return when {
            value <= 0 -> -1
            // Stops the recursion at the first non-divisible value. This makes 1230 count as 1,
            // not 0, even though later digits could divide again.
            value % base != 0L -> 0
            else -> {
                // Each level adds one for the division it just did. For example, 1000 unwinds to 1
                // + (1 + (1 + 0)) = 3.
                var sum = 1
                sum += countDivisions(value / base, base)
                sum
            }
        }
    }

    // The labels follow a numbering where 1 and 7 are the weekend days and 6 is Friday. Any other
    // value throws, and that exception escapes featureValue for every weekday feature.
    private fun weekdayCategory(date: PlatformDate) = when (date.toDateBuilder().get(DateBuilder.dayOfWeek)) {
        1, 7 -> "sat-sun"
        2 -> "mon"
        3, 4, 5 -> "tue-thu"
        6 -> "fri"
        else -> throw IllegalStateException()
    }
}
