package ru.dalretra.android.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.tableobjects.Instrument;

/**
 * Shared helpers of the Android app: resources, formatting of sums, locale, keyboard, dialogs,
 * files, SQL fragments and small value rules.
 */
public final class ZenUtils {
    public static final String NBSP = "\u00A0";
    public static final char MINUS_SYMBOL = '\u2212';
    public static final char minusSign = MINUS_SYMBOL;
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public static final BigDecimal THOUSAND = new BigDecimal(1000);
    public static final BigDecimal MILLION = new BigDecimal(1000000);
    public static char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    public static char DECIMAL_SEPARATOR = decimalSeparator;

    /** Posted when the app's language changes. */
    public static class LocaleEvent {
    }

    /** Posted to make the caches drop what they hold. */
    public static class Placeholder {
    }

    /** The data was encrypted with a key that cannot decrypt it back. */
    public static class BrokenAESEncryptionException extends Exception {
        public BrokenAESEncryptionException(String message) {
            super(message);
        }
    }

    private ZenUtils() {
    }

    // ---- context and resources

    public static Context getAppContext() {
        return DalreTra.getAppContext();
    }

    /** The shown activity, else the application. */
    public static Context getCurrentContext() {
        Context activity = DalreTra.getCurrentActivityOrNull();
        return activity != null ? activity : getAppContext();
    }

    public static String getString(int resId, Object... args) {
        return args.length == 0 ? getCurrentContext().getString(resId) : getCurrentContext().getString(resId, args);
    }

    public static String getString2(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getLocalizedString(int resId) {
        return getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getQuantityString(int resId, int count) {
        return getCurrentContext().getResources().getQuantityString(resId, count);
    }

    public static String getFormattedQuantityString(int resId, int count, Object... args) {
        return getCurrentContext().getResources().getQuantityString(resId, count, args);
    }

    /** Picks one of three forms from the array by the Russian plural rule: 1, 2-4, 5-20. */
    public static String getLocalizedCountString(int count, int arrayId) {
        String[] forms = getStringArray(arrayId);
        int n = Math.abs(count) % 100;
        int index = n % 10 == 1 && n != 11 ? 0 : (n % 10 >= 2 && n % 10 <= 4 && (n < 12 || n > 14) ? 1 : 2);
        return forms[Math.min(index, forms.length - 1)];
    }

    public static String[] getStringArray(int resId) {
        return getCurrentContext().getResources().getStringArray(resId);
    }

    /** A string resource found by its name, or null when there is none. */
    public static String getStringByName(String name) {
        Context context = getAppContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** The value of a static int field, such as an R id found by name; 0 when there is none. */
    public static int getStaticIntField(Class cls, String name) {
        try {
            Field field = cls.getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getCurrentContext(), resId);
    }

    public static int getResourceColor(int resId) {
        return getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(getCurrentContext(), resId);
    }

    public static ColorStateList getResourceColorStateList(int resId) {
        return getColorStateList(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getCurrentContext(), resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return getCurrentContext().getResources().getDimensionPixelSize(resId);
    }

    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    /** A font of res/font by its name; the default typeface when there is none. */
    public static Typeface loadTypeface(String name) {
        Context context = getAppContext();
        int id = context.getResources().getIdentifier(name, "font", context.getPackageName());
        Typeface typeface = id == 0 ? null : ResourcesCompat.getFont(context, id);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public static Typeface getAssetTypeface(String name) {
        return loadTypeface(name);
    }

    public static View inflateLayout(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent != null ? parent.getContext() : getCurrentContext()).inflate(layoutId, parent, false);
    }

    public static View inflateView(int layoutId, ViewGroup parent) {
        return inflateLayout(layoutId, parent);
    }

    public static View inflateDetached(int layoutId) {
        return inflateLayout(layoutId, null);
    }

    // ---- sizes

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getAppContext().getResources().getDisplayMetrics()));
    }

    public static int applyDimension(float dp) {
        return dpToPx(dp);
    }

    /** A size that is not zero stays at least one pixel. */
    public static int clampToDensity(int size) {
        return size > 0 ? Math.max(1, size) : size;
    }

    public static int adjustSize(int size) {
        return clampToDensity(size);
    }

    // ---- colours

    public static int getColorFromInteger(Number color) {
        return color.intValue() | 0xFF000000;
    }

    /** In the dark theme a colour is lightened so that it stays visible. */
    public static int adjustColorForTheme(int color) {
        color = getColorFromInteger(color);
        return Boolean.TRUE.equals(DalreTra.isDarkMode()) ? ColorUtils.blendARGB(color, Color.WHITE, 0.2f) : color;
    }

    /** The shade-th darker variant of a colour, each step 10% darker. */
    public static int getDarkenedColor(int color, int shade) {
        return darkenColor(color, shade);
    }

    public static int darkenColor(int color, int shade) {
        return ColorUtils.blendARGB(color, Color.BLACK, Math.min(0.1f * shade, 1f));
    }

    public static int getAverageColor(int color) {
        return ColorUtils.blendARGB(color, Color.GRAY, 0.5f);
    }

    public static int toGrayscale(int color) {
        int gray = (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
        return Color.argb(Color.alpha(color), gray, gray, gray);
    }

    // ---- locale

    /** The language chosen in the settings, else the system's. */
    public static String getLocaleCode() {
        String language = DalreTra.getPreferences().getString("language", null);
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    public static String getLocaleId() {
        return getLocaleCode();
    }

    public static Locale getLocale() {
        String language = DalreTra.getPreferences().getString("language", null);
        return language != null ? new Locale(language, Locale.getDefault().getCountry()) : Locale.getDefault();
    }

    public static Locale getDefaultLocale() {
        return getLocale();
    }

    /**
     * Shows the holder's view in a focusable popup window below the anchor and hands the window to
     * the holder, whose dismiss() closes it.
     */
    public static void showPopupWindow(View anchor, ru.dalretra.android.holders.PopupViewHolder holder) {
        android.widget.PopupWindow window = new android.widget.PopupWindow(holder.getView(),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        holder.setPopup(window);
        window.showAsDropDown(anchor);
    }

    /** The locale of getLocale as the platform's Locale2, which the amount formatters take. */
    public static ru.dalretra.mobile.platform.Locale2 platformLocale() {
        Locale locale = getLocale();
        return new ru.dalretra.mobile.platform.Locale2(locale.getLanguage(), locale.getCountry());
    }

    /** The system locale as language_COUNTRY, e.g. ru_RU. */
    public static String getSystemLocaleId() {
        Locale locale = android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getSystemLocaleCode() {
        return android.content.res.Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static boolean isLeftToRightLocale() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(getLocale()) == ViewCompat.LAYOUT_DIRECTION_LTR;
    }

    /** Puts the app's language into the resources of the context. */
    public static void applyLocale(Context context) {
        Locale locale = getLocale();
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        decimalSeparator = DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
    }

    public static void setLocale(Context context) {
        applyLocale(context);
    }

    public static String getThemePreference() {
        return DalreTra.getPreferences().getString("theme", "system");
    }

    public static String capitalize(String text) {
        return text == null || text.isEmpty() ? text : text.substring(0, 1).toUpperCase(getLocale()) + text.substring(1);
    }

    public static String getMonthShortTitle(int month) {
        return monthName(month, "LLL");
    }

    public static String getShortMonthName(int month) {
        return getMonthShortTitle(month);
    }

    public static String getMonthFullTitle(int month) {
        return monthName(month, "LLLL");
    }

    public static String getMonthName(int month) {
        return getMonthFullTitle(month);
    }

    private static String monthName(int month, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000, month, 1);
        return new SimpleDateFormat(pattern, getLocale()).format(calendar.getTime());
    }

    // ---- numbers

    private static String formatNumber(BigDecimal sum, BigDecimal balance, boolean grouping, Integer scale) {
        return formatNumber(sum, balance, grouping, scale, 0);
    }

    /** Decimals are shown when no reference sum is given or it is below ten, all of them for a sum with a fraction; none for larger ones. */
    private static String formatNumber(BigDecimal sum, BigDecimal balance, boolean grouping, Integer scale, int minimumScale) {
        if (sum == null) sum = BigDecimal.ZERO;
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(getLocale());
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(symbols);
        format.setGroupingUsed(grouping);
        format.setRoundingMode(RoundingMode.HALF_UP);
        boolean decimals = balance == null || balance.abs().compareTo(BigDecimal.TEN) < 0;
        int maximumScale = scale != null ? scale : (decimals ? 2 : 0);
        format.setMinimumFractionDigits(sum.setScale(maximumScale, RoundingMode.HALF_UP).stripTrailingZeros().scale() > 0 ? maximumScale : minimumScale);
        format.setMaximumFractionDigits(maximumScale);
        return format.format(sum);
    }

    private static String withSymbol(String text, Instrument instrument) {
        return instrument == null ? text : text + NBSP + instrument.getCurrencySymbol();
    }

    public static String getFormattedSum(BigDecimal sum) {
        return getFormattedSum(sum, null, true);
    }

    public static String getFormattedSum(BigDecimal sum, BigDecimal balance, boolean grouping) {
        return formatNumber(sum, balance, grouping, null);
    }

    public static String getFormattedSum(BigDecimal sum, BigDecimal balance, boolean grouping, int scale) {
        return formatNumber(sum, balance, grouping, scale);
    }

    public static String getFormattedSum(BigDecimal sum, BigDecimal balance, Instrument instrument) {
        return formatCurrencyAmount(sum, balance, instrument);
    }

    public static String getFormattedSumUnsigned(BigDecimal sum, BigDecimal balance, Instrument instrument) {
        return withSymbol(formatNumber(sum == null ? null : sum.abs(), balance, true, null), instrument);
    }

    /** The sum with a minus sign when negative and the currency's symbol when one is given. */
    public static String formatCurrencyAmount(BigDecimal sum, BigDecimal balance, Instrument instrument) {
        String text = getFormattedSumUnsigned(sum, balance, instrument);
        return sum != null && sum.signum() < 0 ? MINUS_SYMBOL + text : text;
    }

    public static String getMoneyString(BigDecimal sum, Instrument instrument) {
        return getMoneyString(sum, instrument, false);
    }

    public static String getMoneyString(BigDecimal sum, Instrument instrument, boolean unsigned) {
        return unsigned ? getFormattedSumUnsigned(sum, null, instrument) : formatCurrencyAmount(sum, null, instrument);
    }

    public static String formatAmount(BigDecimal sum, BigDecimal balance, boolean grouping) {
        return formatNumber(sum, balance, grouping, null);
    }

    public static String formatAmountWithScale(BigDecimal sum, BigDecimal balance, boolean grouping, int scale) {
        return formatNumber(sum, balance, grouping, scale);
    }

    /** As the app writes amounts: a whole sum without decimals, any other with two ("2 500", "174 650.40"). */
    public static String formatDecimal(BigDecimal value) {
        boolean whole = value == null || value.setScale(0, RoundingMode.HALF_UP).compareTo(value.setScale(2, RoundingMode.HALF_UP)) == 0;
        return formatNumber(value, null, true, null, whole ? 0 : 2);
    }

    public static boolean shouldShowDecimals() {
        return DalreTra.getPreferences().getBoolean("showDecimals", true);
    }

    /** A text written in the device's locale, e.g. "1 234,5" or "1,234.5", read as a number; zero when empty. */
    public static BigDecimal parseLocalizedDecimal(String text) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        String plain = text == null ? "" : text.replaceAll("[\\s\u00A0]", "").replace(String.valueOf(symbols.getGroupingSeparator()), "")
                .replace(MINUS_SYMBOL, '-').replace(symbols.getDecimalSeparator(), '.').replace(',', '.');
        return plain.isEmpty() ? BigDecimal.ZERO : new BigDecimal(plain);
    }

    /** A typed expression such as "100+20*2" evaluated; zero when it can't be read. */
    public static BigDecimal parseExpressionSum(String text) {
        return ExpressionCalculator.calculate(text);
    }

    /** Whether the sum is at least 0.01 away from zero. */
    public static boolean isAtLeastOneHundredth(BigDecimal value) {
        return value != null && value.abs().compareTo(new BigDecimal("0.01")) >= 0;
    }

    public static boolean isNonZero(BigDecimal value) {
        return isAtLeastOneHundredth(value);
    }

    /** Rounds to the given count of significant digits, keeping whole digits: 12345 to 3 is 12300. */
    public static BigDecimal roundToSignificantFigures(BigDecimal value, int digits) {
        if (value == null || value.signum() == 0) return BigDecimal.ZERO;
        BigDecimal rounded = value.round(new MathContext(digits, RoundingMode.HALF_UP));
        return rounded.scale() < 0 ? rounded.setScale(0) : rounded;
    }

    public static BigDecimal roundDecimal(BigDecimal value, int digits) {
        return roundToSignificantFigures(value, digits);
    }

    public static <T extends Number> T getMedian(List<? extends Number> values, Class<T> cls) {
        double[] sorted = new double[values.size()];
        for (int i = 0; i < sorted.length; i++) sorted[i] = values.get(i).doubleValue();
        Arrays.sort(sorted);
        int n = sorted.length;
        double median = n == 0 ? 0 : (n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2);
        return cls.cast(Double.valueOf(median));
    }

    public static <T extends Number> T average(List<? extends Number> values, Class<T> cls) {
        double sum = 0;
        for (Number value : values) sum += value.doubleValue();
        return cls.cast(Double.valueOf(values.isEmpty() ? 0 : sum / values.size()));
    }

    // ---- values

    /** Equal values, BigDecimals compared by value, so 1.5 equals 1.50. */
    public static boolean valuesEqual(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        return Objects.equals(a, b);
    }

    public static boolean objectEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static <T> T notNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static <T> T firstNonNull(T value, T defaultValue) {
        return notNull(value, defaultValue);
    }

    public static <T> T valueOrDefault(T value, T defaultValue) {
        return notNull(value, defaultValue);
    }

    public static String nullIfEmpty(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    public static String unwrapNull(String text) {
        return text == null || "null".equals(text) ? null : text;
    }

    /** The smallest of the values that are not null. */
    @SafeVarargs
    public static <T extends Comparable<? super T>> T min(T... values) {
        T result = null;
        for (T value : values) if (value != null && (result == null || value.compareTo(result) < 0)) result = value;
        return result;
    }

    @SafeVarargs
    public static <T extends Comparable<? super T>> T max(T... values) {
        T result = null;
        for (T value : values) if (value != null && (result == null || value.compareTo(result) > 0)) result = value;
        return result;
    }

    @SafeVarargs
    public static <T extends Comparable<? super T>> T minOf(T... values) {
        return min(values);
    }

    @SafeVarargs
    public static <T extends Comparable<? super T>> T maxOf(T... values) {
        return max(values);
    }

    /** The objects of the list by the value of their field of that name. */
    public static HashMap mapByField(Collection list, String field) {
        HashMap result = new HashMap();
        for (Object item : list) {
            try {
                Field f = item.getClass().getField(field);
                result.put(f.get(item), item);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(field, e);
            }
        }
        return result;
    }

    public static HashMap groupBy(Collection list, String field) {
        return mapByField(list, field);
    }

    public static Throwable findRootCause(Throwable error) {
        while (error != null && error.getCause() != null && error.getCause() != error) error = error.getCause();
        return error;
    }

    public static Throwable getCause(Throwable error) {
        return findRootCause(error);
    }

    // ---- text and SQL

    public static String normalizeWhitespace(String text) {
        return text == null ? "" : text.replaceAll("[\\s\u00A0]+", " ").trim();
    }

    public static String collapseWhitespaces(String text) {
        return text == null ? null : normalizeWhitespace(text);
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /** The title as the lower_title columns store it. */
    public static String getSqlLowerTitle(String title) {
        return StringHelper.normalizeString(title);
    }

    public static String join(String separator, Iterable items) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) builder.append(separator);
            builder.append(item);
        }
        return builder.toString();
    }

    /** The non-empty items joined; a comma-separated text or a JSON array is split first. */
    public static String joinNonEmpty(String separator, Object items) {
        if (items == null) return "";
        List<Object> list = new ArrayList<>();
        if (items instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) items;
            for (int i = 0; i < array.length(); i++) list.add(array.opt(i));
        } else if (items instanceof Iterable) {
            for (Object item : (Iterable) items) list.add(item);
        } else if (items instanceof Object[]) {
            list.addAll(Arrays.asList((Object[]) items));
        } else {
            list.add(items);
        }
        List<Object> nonEmpty = new ArrayList<>();
        for (Object item : list) if (item != null && !item.toString().isEmpty()) nonEmpty.add(item);
        return join(separator, nonEmpty);
    }

    /** An SQL list of quoted values: ('a', 'b'). */
    public static String toSqlInList(Collection items) {
        StringBuilder builder = new StringBuilder("(");
        for (Object item : items) {
            if (builder.length() > 1) builder.append(", ");
            builder.append(android.database.DatabaseUtils.sqlEscapeString(String.valueOf(item)));
        }
        return builder.append(")").toString();
    }

    public static String joinUids(Collection items) {
        return toSqlInList(items);
    }

    /** The non-null conditions in parentheses, joined with AND when all are needed, else OR. */
    public static String joinConditions(boolean all, String... conditions) {
        StringBuilder builder = new StringBuilder();
        for (String condition : conditions) {
            if (condition == null || condition.isEmpty()) continue;
            if (builder.length() > 0) builder.append(all ? " AND " : " OR ");
            builder.append("(").append(condition).append(")");
        }
        return builder.length() == 0 ? null : builder.toString();
    }

    public static String joinPredicates(boolean all, String... conditions) {
        return joinConditions(all, conditions);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) builder.append(String.format("%02x", b));
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String stringifyJsValue(Object value) {
        return String.valueOf(value);
    }

    /** An input type named as in layouts: number, numberDecimal, phone, password, email... */
    public static int parseInputType(String name) {
        if (name == null) return InputType.TYPE_CLASS_TEXT;
        switch (name) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "numberDecimal": return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "password": case "textPassword": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "numberPassword": return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            case "email": case "textEmailAddress": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    public static int toInputType(String name) {
        return parseInputType(name);
    }

    // ---- keyboard and views

    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideSoftKeyboard() {
        Activity activity = DalreTra.getCurrentActivityOrNull();
        if (activity != null) hideSoftInput(activity.getWindow().getDecorView());
    }

    public static void hideKeyboard() {
        hideSoftKeyboard();
    }

    public static void showKeyboardOnFocus(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void focusView(View view) {
        showKeyboardOnFocus(view);
    }

    public static void setViewVisibility(View view, int visibility, boolean animated) {
        if (!animated || view.getVisibility() == visibility) {
            view.animate().cancel();
            view.setAlpha(1f);
            view.setVisibility(visibility);
            return;
        }
        boolean show = visibility == View.VISIBLE;
        view.setAlpha(show ? 0f : 1f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(show ? 1f : 0f).withEndAction(() -> view.setVisibility(visibility)).start();
    }

    public static void animateVisibility(View view, int visibility, boolean animated) {
        setViewVisibility(view, visibility, animated);
    }

    /** The point given in the from view's coordinates (its centre when null) in the to view's; null means the window. */
    public static int[] convertPoint(int[] point, View from, View to) {
        int[] result = point != null ? point.clone() : new int[]{from != null ? from.getWidth() / 2 : 0, from != null ? from.getHeight() / 2 : 0};
        int[] location = new int[2];
        if (from != null) {
            from.getLocationInWindow(location);
            result[0] += location[0];
            result[1] += location[1];
        }
        if (to != null) {
            to.getLocationInWindow(location);
            result[0] -= location[0];
            result[1] -= location[1];
        }
        return result;
    }

    public static int[] getRelativeLocation(int[] point, View from, View to) {
        return convertPoint(point != null ? point : new int[2], from, to);
    }

    // ---- messages and dialogs

    /**
     * Shows the holder's view in a dialog over the current activity; the holder gets the dialog
     * (to add its buttons) before it shows it, and dismisses it later.
     */
    public static void showPopupDialog(ru.dalretra.android.holders.PopupViewHolder holder) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(DalreTra.getCurrentActivity())
                .setView(holder.getView()).create();
        holder.setPopup(dialog);
        holder.show();
    }

    public static void showPlainToast(CharSequence text, int duration) {
        DalreTra.runOnUiThread(() -> Toast.makeText(getAppContext(), text, duration).show());
    }

    public static void toast(String text, int duration) {
        showPlainToast(text, duration);
    }

    public static void showToast(String text) {
        showPlainToast(text, Toast.LENGTH_SHORT);
    }

    /** 0 is no message (the editors' default success message). */
    public static void showToast(int resId) {
        if (resId != 0) showToast(getString(resId));
    }

    public static void message(int resId) {
        showToast(resId);
    }

    public static void showWarningToast(String text) {
        showPlainToast(text, Toast.LENGTH_LONG);
    }

    public static void warning(String text) {
        showWarningToast(text);
    }

    public static void warning(int resId) {
        showWarningToast(getString(resId));
    }

    public static void showWarningRes(int resId) {
        warning(resId);
    }

    public static void showMessage(String title, String message) {
        alert(title, message, null);
    }

    public static void alert(String title, String message) {
        alert(title, message, null);
    }

    /** An OK dialog; the callback's stop runs when it closes. */
    public static void alert(String title, String message, Lifecycle2 callback) {
        Activity activity = DalreTra.getCurrentActivityOrNull();
        if (activity == null) {
            showWarningToast(message);
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> { if (callback != null) callback.stop(); })
                .show();
    }

    /** Cancel runs the callback's start, OK its stop. */
    public static AlertDialog showConfirmDialogWithContext(Context context, int titleId, int messageId, Lifecycle2 callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageId)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.start())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.stop());
        if (titleId != 0) builder.setTitle(titleId);
        return builder.show();
    }

    public static AlertDialog showConfirmDialog(int titleId, int messageId, Lifecycle2 callback) {
        return showConfirmDialogWithContext(getCurrentContext(), titleId, messageId, callback);
    }

    public static void confirm(int titleId, int messageId, ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext()).setMessage(messageId)
                .setNegativeButton(android.R.string.no, (dialog, which) -> listener.onNo())
                .setPositiveButton(android.R.string.yes, (dialog, which) -> listener.onYes());
        if (titleId != 0) builder.setTitle(titleId);
        builder.show();
    }

    public static void showYesNoDialogDefaultContext(String title, String message, Lifecycle2 callback) {
        new AlertDialog.Builder(getCurrentContext()).setTitle(title).setMessage(message)
                .setNegativeButton(android.R.string.no, (dialog, which) -> callback.start())
                .setPositiveButton(android.R.string.yes, (dialog, which) -> callback.stop())
                .show();
    }

    /** A dialog with the message and two buttons: the first runs the callback's start, the second its stop. */
    public static AlertDialog createConfirmDialogForContext(Context context, int messageId, int negativeId, int positiveId, Lifecycle2 callback) {
        return new AlertDialog.Builder(context).setMessage(messageId)
                .setNegativeButton(negativeId, (dialog, which) -> callback.start())
                .setPositiveButton(positiveId, (dialog, which) -> callback.stop())
                .show();
    }

    public static AlertDialog createConfirmDialog(int messageId, int negativeId, int positiveId, Lifecycle2 callback) {
        return createConfirmDialogForContext(getCurrentContext(), messageId, negativeId, positiveId, callback);
    }

    public static AlertDialog createConfirmDialog(int messageId, int negativeId, int positiveId, DialogButtonListener listener) {
        return new AlertDialog.Builder(getCurrentContext()).setMessage(messageId)
                .setNegativeButton(negativeId, (dialog, which) -> listener.onNegative())
                .setPositiveButton(positiveId, (dialog, which) -> listener.onPositive())
                .show();
    }

    public static AlertDialog createTitledConfirmDialog(int titleId, int messageId, int negativeId, int positiveId, ConfirmListener listener) {
        return new AlertDialog.Builder(getCurrentContext()).setTitle(titleId).setMessage(messageId)
                .setNegativeButton(negativeId, (dialog, which) -> listener.onNo())
                .setPositiveButton(positiveId, (dialog, which) -> listener.onYes())
                .show();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager manager = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    public static void executeOnThreadPool(AsyncTask task, Object[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // ---- files

    public static byte[] readStreamBytes(InputStream stream) throws IOException {
        return readBytes(stream, 0);
    }

    /** At most maxBytes of the stream; all of it when maxBytes is 0 or null. */
    public static byte[] readBytes(InputStream stream, Integer maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int limit = maxBytes == null || maxBytes <= 0 ? Integer.MAX_VALUE : maxBytes;
        int read;
        while (out.size() < limit && (read = stream.read(buffer, 0, Math.min(buffer.length, limit - out.size()))) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** The bytes of the file, or null when it can't be read (the plugin scripts' callers test for null). */
    public static byte[] readFileBytes(String path) {
        try (InputStream stream = new FileInputStream(path)) {
            return readStreamBytes(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bytes of the asset, or null when it can't be read (the plugin API's loader tests for null). */
    public static byte[] readAssetBytes(String path) {
        try (InputStream stream = getAppContext().getAssets().open(path)) {
            return readStreamBytes(stream);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileText(File file) throws IOException {
        byte[] bytes = readFileBytes(file.getPath());
        if (bytes == null) throw new java.io.FileNotFoundException(file.getPath());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The text of the file, or null when it can't be read. */
    public static String readTextFile(String path) {
        try {
            return readFileText(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStringFromFile(String path) {
        return readTextFile(path);
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deletePath(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteFile(child);
        return file.delete();
    }

    public static boolean removeFile(String path) {
        return deletePath(path);
    }

    public static boolean moveFile(String from, String to) {
        // what stands at the destination is replaced
        deletePath(to);
        return new File(from).renameTo(new File(to));
    }

    public static boolean renameFile(String from, String to) {
        return moveFile(from, to);
    }

    public static void unzip(InputStream stream, String directory) throws IOException {
        File root = new File(directory);
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!(file.getCanonicalPath() + File.separator).startsWith(root.getCanonicalPath() + File.separator)) throw new IOException("Bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = zip.read(buffer)) > 0) out.write(buffer, 0, read);
                }
            }
        }
    }

    public static void unzipStream(InputStream stream, String directory) throws IOException {
        unzip(stream, directory);
    }

    // ---- signatures and encryption

    public static boolean verifySignature(byte[] data, byte[] signature, PublicKey key) {
        if (data == null || signature == null || key == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean verify(byte[] data, byte[] signature, PublicKey key) {
        return verifySignature(data, signature, key);
    }

    private static final String AES = "AES/CBC/PKCS5Padding";

    /** AES-CBC of the data with a random IV put in front; algorithm is the key length in bits. */
    public static byte[] encryptWithKey(byte[] data, Key key, int algorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    public static byte[] decryptWithKey(byte[] data, Key key) throws BrokenAESEncryptionException {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            throw new BrokenAESEncryptionException(e.getMessage());
        }
    }

    public static byte[] decryptWithKeyLogged(byte[] data, Key key, int algorithm) throws BrokenAESEncryptionException {
        try {
            return decryptWithKey(data, key);
        } catch (BrokenAESEncryptionException e) {
            DalreTra.reportError(e);
            throw e;
        }
    }

    private static Key passwordKey(String password) throws Exception {
        KeySpec spec = new PBEKeySpec(password.toCharArray(), password.getBytes(StandardCharsets.UTF_8), 1000, 128);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
    }

    public static String encryptStringWithPassword(String text, String password) {
        try {
            return android.util.Base64.encodeToString(encryptWithKey(text.getBytes(StandardCharsets.UTF_8), passwordKey(password), 128), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptStringWithPassword(String text, String password) {
        try {
            return new String(decryptWithKey(android.util.Base64.decode(text, android.util.Base64.NO_WRAP), passwordKey(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The locale of the app's number formats, as the shared code names it. */
    public static ru.dalretra.mobile.platform.Locale2 getPlatformLocale() {
        Locale locale = getLocale();
        return new ru.dalretra.mobile.platform.Locale2(locale.getLanguage(), locale.getCountry());
    }

    /** The in-app keypad with this id in the context's activity, or null when it has none. */
    public static ru.dalretra.android.widget.CustomKeyboard getCustomKeyboard(int id, Context context) {
        View view = context instanceof Activity ? ((Activity) context).findViewById(id) : null;
        return view instanceof ru.dalretra.android.widget.CustomKeyboard ? (ru.dalretra.android.widget.CustomKeyboard) view : null;
    }

    /** Hides the activity's in-app keypad; true when it was shown. */
    public static boolean hideCustomKeyboard(Activity activity) {
        View keyboard = activity != null ? activity.findViewById(ru.dalretra.android.R.id.custom_keyboard_number) : null;
        if (keyboard == null || keyboard.getVisibility() != View.VISIBLE) {
            return false;
        }
        keyboard.setVisibility(View.GONE);
        return true;
    }

    /** Scrolls the view's scrolling parents so that the view stays visible above the keyboard. */
    public static void scrollParentOnKeyboardShow(final View view) {
        view.postDelayed(() -> view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), false), 300);
    }

    /**
     * Hides the status bar, and the navigation bar too when asked; a swipe shows them for a while.
     */
    public static void hideSystemBars(Activity activity, boolean withNavigationBar) {
        androidx.core.view.WindowInsetsControllerCompat controller = androidx.core.view.WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        controller.setSystemBarsBehavior(androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(withNavigationBar ? androidx.core.view.WindowInsetsCompat.Type.systemBars() : androidx.core.view.WindowInsetsCompat.Type.statusBars());
    }

    public static void showSystemBars(Activity activity) {
        androidx.core.view.WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).show(androidx.core.view.WindowInsetsCompat.Type.systemBars());
    }
}
