/*
 * Immutable number backed by a BigDecimal, with add, subtract, negate and divide done at 34-digit
 * DECIMAL128 precision and equality that ignores scale. Conversions to primitives and toString
 * delegate to the wrapped BigDecimal. format configures an AmountFormatter from currency,
 * fraction-digit, grouping and rounding options, then rewrites its text: sign characters with
 * direction marks, non-breaking spaces, and currency codes or abbreviations turned into single
 * symbols. Serialization goes through DecimalSerializer.
 */
package app.dalretra.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Objects;

import kotlinx.serialization.Serializable;

import unnamed.TextSearch;
import unnamed.FormatRounding;
import unnamed.CoroutineSupportKt;
import unnamed.AmountFormatter;
import unnamed.StringBuilderUtils;
import unnamed.CurrencyInfo;
import unnamed.DecimalCompanion;
import unnamed.DecimalSerializer;

@Serializable(with = DecimalSerializer.class)
public final class Decimal extends Number implements Comparable<Decimal> {
    private final BigDecimal value;
    /**
     * Computed once from the value rounded to four decimal places HALF_UP, so values equals treats
     * as the same, such as 1.5 and 1.50, both hash as 1.5000.
     */
    private final int hashCode;

    public Decimal(String value) {
        this(new BigDecimal(value));
    }

    public Decimal(BigDecimal value) {
        this.value = value;
        this.hashCode = value.setScale(4, java.math.RoundingMode.HALF_UP).hashCode();
    }

    public Decimal(Number value) {
        this(toBigDecimal(value));
    }

    /**
     * Double and Float use the exact binary value, so 0.1d becomes
     * 0.1000000000000000055511151231257827021181583404541015625, and NaN or infinity throws
     * NumberFormatException; Long, BigDecimal and any other type go through toString.
     */
    private static BigDecimal toBigDecimal(Number number) {
        if (number instanceof Decimal) {
            return ((Decimal) number).value;
        } else if (number instanceof Double) {
            return new BigDecimal(number.doubleValue());
        } else if (number instanceof Float) {
            return new BigDecimal((double) number.floatValue());
        } else if (number instanceof Integer) {
            return new BigDecimal(number.intValue());
        } else if (number instanceof Byte) {
            return new BigDecimal(number.byteValue());
        } else if (number instanceof Short) {
            return new BigDecimal(number.shortValue());
        } else {
            return new BigDecimal(number.toString());
        }
    }

    @Override
    public int compareTo(Decimal other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public byte byteValue() {
        return value.byteValue();
    }

    @Override
    public double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public float floatValue() {
        return value.floatValue();
    }

    @Override
    public int intValue() {
        return value.intValue();
    }

    @Override
    public long longValue() {
        return value.longValue();
    }

    @Override
    public short shortValue() {
        return value.shortValue();
    }

    @Override
    public boolean equals(Object other) {
        // Compares by value, ignoring scale, so Decimal("2.0") equals Decimal("2"); a non-Decimal,
        // even an equal Integer or BigDecimal, is never equal.
        if (other instanceof Decimal) {
            return value.compareTo(((Decimal) other).value) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    /**
     * Returns this when other is zero and the ZERO constant when other equals this; otherwise the
     * difference is rounded to 34 significant digits.
     */
    public final Decimal subtract(Decimal other) {
        if (other.equals(ZERO)) {
            return this;
        }
        if (other.equals(this)) {
            return ZERO;
        }
        return new Decimal(value.subtract(other.value, MathContext.DECIMAL128));
    }

    public final Decimal abs() {
        // Non-negative values, zero included, return the same instance.
        if (value.signum() >= 0) {
            return this;
        } else {
            return negate();
        }
    }

    /**
     * An operand equal to zero returns the other instance as is, so 0.00 + 1.5 returns the 1.5
     * object itself.
     */
    public final Decimal add(Decimal other) {
        if (this.equals(ZERO)) {
            return other;
        } else if (other.equals(ZERO)) {
            return this;
        }
        return new Decimal(this.value.add(other.value, MathContext.DECIMAL128));
    }

    public final Decimal negate() {
        return new Decimal(value.negate(MathContext.DECIMAL128));
    }

    public final Decimal divideOrNull(Decimal other) {
        // A zero divisor of any scale yields null instead of the ArithmeticException divide would
        // throw.
        return other.value.signum() == 0 ? null : this.divide(other);
    }

    public final Decimal divide(Decimal other) {
        // DECIMAL128 keeps non-terminating quotients finite: 1 / 3 gives
        // 0.3333333333333333333333333333333333, 34 digits.
        return new Decimal(Objects.requireNonNull(this.value.divide(other.value, MathContext.DECIMAL128)));
    }

    public final Decimal setScale(int newScale, RoundingMode roundingMode) {
        java.math.RoundingMode mathRoundingMode;
        // Mapped by ordinal, so reordering RoundingMode changes results.
        switch (roundingMode.ordinal()) {
            case 0:
                mathRoundingMode = java.math.RoundingMode.UP;
                break;
            case 1:
                mathRoundingMode = java.math.RoundingMode.DOWN;
                break;
            case 2:
                mathRoundingMode = java.math.RoundingMode.CEILING;
                break;
            case 3:
                mathRoundingMode = java.math.RoundingMode.FLOOR;
                break;
            case 4:
                mathRoundingMode = java.math.RoundingMode.HALF_UP;
                break;
            case 5:
                mathRoundingMode = java.math.RoundingMode.HALF_DOWN;
                break;
            case 6:
                mathRoundingMode = java.math.RoundingMode.HALF_EVEN;
                break;
            default:
                CoroutineSupportKt.unexpectedBranch();
                return null;
        }
        BigDecimal bigDecimal = this.value.setScale(newScale, mathRoundingMode);
        return new Decimal(Objects.requireNonNull(bigDecimal));
    }

    public final String format(Decimal minimumSignificantPartDecimal, Integer maximumFractionDigits, boolean groupingUsed, SignDisplay signDisplay, CurrencyInfo currency, FormatRounding roundingMode) {
        String result;
        String inputCurrencyCode = currency == null || (result = currency.getCode()) == null ? "" : result;
        String currencySymbol;
        // These four codes get a fixed symbol; any other code uses the currency's own symbol, or
        // none when currency or its symbol is null.
        switch (inputCurrencyCode) {
            case "AZN":
                currencySymbol = "\u20bc";
                break;
            case "KZT":
                currencySymbol = "\u20b8";
                break;
            case "RUB":
                currencySymbol = "\u20bd";
                break;
            case "UAH":
                currencySymbol = "\u20b4";
                break;
            default:
                currencySymbol = currency == null || (result = currency.getSymbol()) == null ? "" : result;
                break;
        }
        AmountFormatter numberFormat;
        if (currency == null) {
            numberFormat = roundingMode == null ? new AmountFormatter(NumberFormatStyle.DECIMAL) : new AmountFormatter(NumberFormatStyle.DECIMAL, roundingMode);
        } else {
            numberFormat = roundingMode == null ? new AmountFormatter(NumberFormatStyle.CURRENCY) : new AmountFormatter(NumberFormatStyle.CURRENCY, roundingMode);
            numberFormat.currencyCode = inputCurrencyCode;
            // The symbol is forced onto the formatter only when it is one character other than
            // "$", the same test used at the end to swap codes for symbols.
            if (currencySymbol.length() == 1 && !currencySymbol.equals("$")) {
                numberFormat.currencySymbol = currencySymbol;
            }
        }
        numberFormat.groupingUsed = groupingUsed;

        // Two fraction digits is the fallback when no maximum is given.
        int maximumFractionDigitsInt = maximumFractionDigits != null ? maximumFractionDigits : 2;
        // Fraction digits are pinned only when no threshold is given or the magnitude is below it;
        // at or above the threshold only the minimum is set to 0.
        boolean isSignificantPartAutoDefining = minimumSignificantPartDecimal == null || minimumSignificantPartDecimal.compareTo(this.abs()) > 0;

        if (isSignificantPartAutoDefining) {
            // Compares the value rounded to a whole number with it rounded to the fraction limit:
            // with no maximum given, 5.001 gives 5 and 5.00, equal, so the minimum becomes 0; 5.25
            // gives 5 and 5.25, so minimum and maximum are both set to 2.
            boolean isFractionalPartRounded = this.setScale(0, RoundingMode.HALF_UP).equals(this.setScale(maximumFractionDigitsInt, RoundingMode.HALF_UP));
            if (isFractionalPartRounded && maximumFractionDigits == null) {
                numberFormat.minimumFractionDigits = 0;
            } else {
                numberFormat.maximumFractionDigits = maximumFractionDigitsInt;
                numberFormat.minimumFractionDigits = maximumFractionDigitsInt;
            }
        } else {
            numberFormat.minimumFractionDigits = 0;
        }

        StringBuilder formatterResult;
        // Zero and negative values take the else branch even under EXCEPT_ZERO, so only positive
        // values gain a plus.
        if (signDisplay == SignDisplay.EXCEPT_ZERO && this.value.signum() > 0) {
            // Format the negated value and turn its minus sign into an explicit plus.
            formatterResult = new StringBuilder(numberFormat.format(this.negate()));
            // Direction marks from the formatter are removed first so the only one left is the
            // mark inserted with the sign.
            StringBuilderUtils.replaceAll(formatterResult, "\u200F", "");
            StringBuilderUtils.replaceAll(formatterResult, "\u200E", "");
            StringBuilderUtils.replaceAll(formatterResult, "-", "\u200E+");
        } else {
            formatterResult = new StringBuilder(numberFormat.format(this));
            StringBuilderUtils.replaceAll(formatterResult, "\u200F", "");
            StringBuilderUtils.replaceAll(formatterResult, "\u200E", "");
            // A minus becomes a left-to-right mark plus the Unicode minus sign U+2212; under NEVER
            // it is dropped, so -5 and 5 print alike.
            StringBuilderUtils.replaceAll(formatterResult, "-", signDisplay != SignDisplay.NEVER ? "\u200E\u2212" : "");
        }
        // Plain spaces become non-breaking so the code-plus-space matches below find them.
        StringBuilderUtils.replaceAll(formatterResult, " ", "\u00A0");
        // Collapse runs of non-breaking spaces into one.
        int prevLength;
        do {
            prevLength = formatterResult.length();
            StringBuilderUtils.replaceAll(formatterResult, "\u00A0\u00A0", "\u00A0");
        } while (prevLength != formatterResult.length());
        // Abbreviated currency words the formatter may print are replaced by the same symbols used
        // for RUB and UAH above; the dotted forms go first so the dot is removed with the word.
        StringBuilderUtils.replaceAll(formatterResult, "\u0440\u0443\u0431.", "\u20bd");
        StringBuilderUtils.replaceAll(formatterResult, "\u0433\u0440\u043d.", "\u20b4");
        StringBuilderUtils.replaceAll(formatterResult, "\u0440\u0443\u0431", "\u20bd");
        StringBuilderUtils.replaceAll(formatterResult, "\u0433\u0440\u043d", "\u20b4");
        if (inputCurrencyCode.equals("BYN")) {
            // For BYN the formatter's "Br" is replaced by the code itself.
            StringBuilderUtils.replaceAll(formatterResult, "Br", "BYN");
        }
        // Codes of the form A plus two digits, symbols containing U+03BC, and one-character
        // symbols other than "$" are shown as the symbol: the code with a following non-breaking
        // space is replaced first, then any bare code; for KZT, "KZT 100" with a non-breaking
        // space would become the tenge symbol directly followed by 100.
        if ((inputCurrencyCode.length() == 3 && inputCurrencyCode.charAt(0) == 'A' && Character.isDigit(inputCurrencyCode.charAt(1)) && Character.isDigit(inputCurrencyCode.charAt(2))) || TextSearch.contains(currencySymbol, "\u03bc", false) || (currencySymbol.length() == 1 && !currencySymbol.equals("$"))) {
            StringBuilderUtils.replaceAll(formatterResult, inputCurrencyCode + "\u00A0", currencySymbol);
            StringBuilderUtils.replaceAll(formatterResult, inputCurrencyCode + "\u00A0", inputCurrencyCode);
            StringBuilderUtils.replaceAll(formatterResult, inputCurrencyCode, currencySymbol);
        }
        return formatterResult.toString();
    }

    /**
     * Each set bit in mask replaces one argument with its default: 1 no threshold, 2 no digit
     * limit, 4 grouping on, 8 SignDisplay.AUTO, 16 no currency, 32 no rounding; mask 44 (32+8+4)
     * keeps threshold, digit limit and currency but forces grouping, AUTO and no rounding.
     */
    public static String format(Decimal self, Decimal minimumSignificantPartDecimal, Integer maximumFractionDigits, boolean groupingUsed, SignDisplay signDisplay, CurrencyInfo currency, FormatRounding roundingMode, int mask) {
        return self.format((mask & 1) != 0 ? null : minimumSignificantPartDecimal,
                (mask & 2) != 0 ? null : maximumFractionDigits,
                (mask & 4) != 0 ? true : groupingUsed,
                (mask & 8) != 0 ? SignDisplay.AUTO : signDisplay,
                (mask & 16) != 0 ? null : currency,
                (mask & 32) != 0 ? null : roundingMode);
    }

    public final BigDecimal getValue() {
        return value;
    }

    public static final DecimalCompanion Companion = new DecimalCompanion();

    /**
     * Built through the Integer path of the Number constructor; add and subtract test against it
     * with equals, so a zero of any scale matches.
     */
    public static final Decimal ZERO = new Decimal(0);

    public static final Decimal ONE = new Decimal(1);

    public static final Decimal TEN = new Decimal(10);
}
