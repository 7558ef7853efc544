/*
 * Converts values from the JavaScript engine (LiquidPlayer JSValue and JSObject) and from org.json
 * objects into typed Java values, and releases engine values once they are read. The jsonGet
 * overloads dispatch on the requested class. Date requests go to jsonGetDate, which tries three
 * fixed text patterns and then a numeric timestamp. Other classes are coerced from JS booleans,
 * numbers or strings. Property values fetched from a JSObject are closed before these helpers
 * return, so callers receive plain Java objects. The three date formatters are static and shared
 * by every caller, and getCookieJson uses the detailed one to render cookie expiry times.
 */
package ru.dalretra.android.zenplugin;

import androidx.core.util.Pair;

import java.math.BigDecimal;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSException;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;

public class ZPCast {
    /**
     * Locale.US makes the day and month names in the detailed pattern parse the same on any device
     * locale. jsonGetDate tries dd.MM.yyyy first, then yyyy-MM-dd, then this detailed pattern.
     */
    private static SimpleDateFormat mDateFormatterDetailed =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static SimpleDateFormat mDateFormatterSql =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat mDateFormatter =
            new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    static boolean isString(JSValue o) {
        return o != null && o.isString();
    }

    /**
     * Only a JSException carries an engine value to release, so its error value is closed; any
     * other throwable is ignored.
     */
    public static void close(Throwable exception) {
        if (exception instanceof JSException)
            ZPCast.close(((JSException)exception).getError());
    }

    /**
     * A JSContext is not closed on the calling thread: the close is posted to the plugin handler
     * and runs there later. Plain values close at once. Failures while closing are swallowed, and
     * null does nothing.
     */
    public static void close(JSValue value) {
        if (value != null) {
            if (value instanceof JSContext) {
                final JSContext jsContext = (JSContext)value;
                ZenPluginManager.getPluginHandler().post(() -> {
                    try {jsContext.close();} catch (Throwable t) {}
                });
            } else try {value.close();} catch (Throwable t) {}
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T jsonGet(Class<T> type, JSObject object, String key) {
        T result = null;
        if (type != null && key != null && object != null && !object.isNull() && !object.isUndefined()) {
            if (type == Date.class) {
                Pair<Date, Boolean> fullDate = jsonGetDate(object, key);
                if (fullDate != null)
                    result = (T) fullDate.first;
            } else {
                JSValue value = null;
                if (object.hasProperty(key))
                    value = object.property(key);
                if (value != null && (
                    value.isNull() ||
                    value.isUndefined()
                )) {
                    ZPCast.close(value);
                    // Setting value to null after closing it skips both the coercion block and its
                    // finally, so a released value is never touched again.
                    value = null;
                }
                if (value != null) try {
                    if (type == Boolean.class) {
                        if (value.isBoolean()) {
                            result = value.toBoolean() ? (T) Boolean.TRUE : (T) Boolean.FALSE;
                        } else if (isString(value)) {
                            // Only the text "true", in any case, gives TRUE; any other string,
                            // such as "yes" or "1", gives FALSE.
                            result = value.toString().equalsIgnoreCase("true") ? (T) Boolean.TRUE : (T) Boolean.FALSE;
                        } else if (value.isNumber()) {
                            Double d = value.toNumber();
                            // Zero gives FALSE and any other number gives TRUE, so 2.5 gives TRUE.
                            result = ((d != 0) ? (T) Boolean.TRUE : (T) Boolean.FALSE);
                        }
                    } else if (type == Integer.class || type == Long.class || type == Double.class || type == Float.class || type == BigDecimal.class) {
                        if (isString(value)) {
                            String s = value.toString();
                            if (type == Integer.class) {
                                result = (T) Integer.valueOf(s);
                            } else if (type == Long.class) {
                                result = (T) Long.valueOf(s);
                            } else if (type == Float.class) {
                                result = (T) Float.valueOf(s);
                            } else if (type == Double.class) {
                                result = (T) Double.valueOf(s);
                            } else if (type == BigDecimal.class) {
                                // Rounds half-up to four decimals, then strips trailing zeros:
                                // "1.23456" becomes 1.2346 and "2.50000" becomes 2.5.
                                result = (T) new BigDecimal(s).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                            }
                        } else if (value.isNumber()) {
                            Double d = value.toNumber();
                            if (d == null) {
                                result = null;
                            } else if (type == Double.class) {
                                result = (T) d;
                            } else if (type == Integer.class) {
                                // Narrowing drops the fraction toward zero, so 2.9 becomes 2 and
                                // -2.9 becomes -2.
                                result = (T) Integer.valueOf(d.intValue());
                            } else if (type == Long.class) {
                                result = (T) Long.valueOf(d.longValue());
                            } else if (type == Float.class) {
                                result = (T) Float.valueOf(d.floatValue());
                            } else if (type == BigDecimal.class) {
                                // Applies the same four-decimal rounding, through the double's
                                // canonical text, so 0.30000000000000004 gives 0.3.
                                result = (T) BigDecimal.valueOf(d.doubleValue()).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                            }
                        }
                    } else if (type == String.class) {
                        // Any non-null value converts to text, so an object yields its JS string
                        // form. A type not handled above returns null.
                        result = (T) value.toString();
                    }
                } finally {
                    ZPCast.close(value);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T> T jsonGet(Class<T> type, JSValue value, String key) {
        T result = null;
        if (type != null && key != null && value != null && !value.isNull() && !value.isUndefined()) {
            JSObject object;
            if (value instanceof JSObject) {
                object = (JSObject)value;
            } else {
                object = value.toObject();
            }
            result = jsonGet(type, object, key);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T> T jsonGet(Class<T> type, JSONObject object, String key) {
        T result = null;

        if (type != null && object != null && key != null)
            if (type == Date.class) {
                // Returns the bare Date from the (date, hasTime) pair, like the JSObject
                // overload.
                Pair<Date, Boolean> fullDate = jsonGetDate(object, key);
                if (fullDate != null)
                    result = (T) fullDate.first;
            } else {
                result = ObjectTable.jsonGet(type, object, key);
            }

        return result;
    }

    /**
     * Returns the parsed date paired with whether it carries a time of day. The two date-only
     * patterns give false, while the detailed pattern and numeric timestamps give true. Whitespace
     * is collapsed first, and blank or missing text returns null.
     */
    static Pair<Date, Boolean> jsonGetDate(JSONObject object, String key) {
        String source = ZenUtils.collapseWhitespaces(ObjectTable.jsonGet(String.class, object, key));

        if (source != null && source.length() != 0) {
            Date result = null;
            try {
                result = mDateFormatter.parse(source);
            } catch (Exception e) {
                try {
                    result = mDateFormatterSql.parse(source);
                } catch (Exception ee) {
                    try {
                        result = mDateFormatterDetailed.parse(source);
                        if (result != null)
                            return new Pair<>(result, true);
                    } catch (Exception eee) {}
                }
            }

            if (result != null) {
                return new Pair<>(result, false);
            } else {
                // Text that no pattern accepts is read as a number. Unparseable text leaves ts at
                // 0 and yields null, and so does a negative number.
                double ts = 0.0;
                try {
                    ts = Double.valueOf(source);
                } catch (Exception ee) {}
                // small values are treated as seconds
                if (ts < 10000000000.0)
                    ts *= 1000.0;
                // For example, "1600000000" is below 1e10, so it becomes 1600000000000 ms;
                // "1600000000000" is at or above 1e10 and is used as milliseconds directly.
                return ts > 0 ? new Pair<>(new Date((long)ts), true) : null;
            }
        }
        return null;
    }

    /**
     * Follows the same rules as the JSONObject overload, except that a JS Date or number is read
     * directly with toNumber. That value still goes through the same seconds-to-milliseconds
     * scaling. The fetched property is closed on every return path.
     */
    static Pair<Date, Boolean> jsonGetDate(JSObject object, String key) {
        Pair<Date, Boolean> result = null;
        if (object == null || object.isNull() || object.isUndefined())
            return result;
        JSValue value = object.property(key);
        if (value != null && !value.isNull() && !value.isUndefined()) {
            double ts = 0.0;
            if (value.isDate() || value.isNumber()) {
                try {
                    ts = value.toNumber();
                } catch (Exception ee) {}
            } else {
                String source = ZenUtils.collapseWhitespaces(value.toString());
                if (source != null && source.length() != 0) {
                    Date d = null;
                    try {
                        d = mDateFormatter.parse(source);
                    } catch (Exception e) {
                        try {
                            d = mDateFormatterSql.parse(source);
                        } catch (Exception ee) {
                            try {
                                d = mDateFormatterDetailed.parse(source);
                                if (d != null) {
                                    ZPCast.close(value);
                                    return new Pair<>(d, true);
                                }
                            } catch (Exception eee) {}
                        }
                    }
                    if (d != null) {
                        ZPCast.close(value);
                        return new Pair<>(d, false);
                    }
                    try {
                        ts = Double.valueOf(source);
                    } catch (Exception ee) {}
                } else {
                    // A string that is blank after collapsing returns null without trying a
                    // number.
                    ZPCast.close(value);
                    return result;
                }
            }
            // small values are treated as seconds
            if (ts < 10000000000.0)
                ts *= 1000.0;
            ZPCast.close(value);
            if (ts > 0)
                result = new Pair<>(new Date((long)ts), true);
        } else {
            ZPCast.close(value);
        }
        return result;
    }

    /**
     * Maps a cookie to JSON with name, value, domain, path, secure, expires and persistent, which
     * is always true. A non-negative max age becomes now plus that many seconds (3600 gives one
     * hour ahead), formatted with the detailed pattern. A negative max age, meaning a session
     * cookie, writes JSON null. Any exception makes the whole result null.
     */
    static JSONObject getCookieJson(HttpCookie cookie) {
        JSONObject js;

        try {
            js = new JSONObject();
            ObjectTable.jsonPut(js, "name", cookie.getName());
            ObjectTable.jsonPut(js, "value", cookie.getValue());
            ObjectTable.jsonPut(js, "domain", cookie.getDomain());
            ObjectTable.jsonPut(js, "path", cookie.getPath());
            ObjectTable.jsonPut(js, "persistent", true);
            ObjectTable.jsonPut(js, "secure", cookie.getSecure());
            if (cookie.getMaxAge() >= 0)
                js.put("expires", mDateFormatterDetailed.format(new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L)));
            else
                js.put("expires", JSONObject.NULL);
        } catch (Exception e) {
            js = null;
        }

        return js;
    }

    static SimpleDateFormat getDateFormatter() {
        return mDateFormatter;
    }

    /**
     * An empty JS object counts as empty because its JSON text is "{}"; an empty array serializes
     * as "[]" and does not.
     */
    public static boolean isEmpty(JSValue value) {
        return (value == null || value.isNull() || value.isUndefined() || "{}".equals(value.toJSON()));
    }

    /**
     * A null object or a missing key counts as empty. Otherwise the property is fetched, tested
     * and closed before returning.
     */
    public static boolean isEmpty(JSObject object, String key) {
        if (object != null && object.hasProperty(key)) {
            JSValue value = object.property(key);
            if (isEmpty(value)) {
                close(value);
                return true;
            }
            else {
                close(value);
                return false;
            }
        } else {
            return true;
        }
    }
}
