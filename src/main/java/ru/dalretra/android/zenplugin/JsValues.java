/*
 * Helpers that bridge LiquidCore JavaScript values and Java types. They close values, test a
 * value's kind, convert object properties to Boolean, numeric or String results, and parse dates
 * from JSON or JavaScript properties. The three static date formats are shared by cookieToJson,
 * parseJsonDate and parseJsDate. Every method that reads a property closes that value before it
 * returns, so callers never own those intermediate values.
 */
package ru.dalretra.android.zenplugin;

import java.math.BigDecimal;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.core.util.Pair;

import org.json.JSONObject;
import org.liquidplayer.javascript.JSException;
import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;

public abstract class JsValues {
  /**
   * Both date parsers try these formats in a fixed order: dotDateFormat, then isoDateFormat, then
   * rfc1123Format. Only an RFC 1123 match is tagged true in the returned pair. cookieToJson also
   * writes its expiry text with rfc1123Format, so that text reads back through the same path.
   */
  private static SimpleDateFormat rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
  private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private static SimpleDateFormat dotDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

  /**
   * Only a JSException carries a JS error value, so only that value is released; any other
   * Throwable is ignored.
   */
  public static void closeJsException(Throwable t) {
    if (t instanceof JSException) {
      JSException ex = (JSException) t;
      JsValues.closeValue(ex.getError());
    }
  }

  /**
   * A null value is a no-op. A failing close is swallowed on both branches, so this never throws
   * to the caller.
   */
  public static void closeValue(JSValue value) {
    if (value == null) return;
    if (value instanceof JSContext) {
      // Values of type JSContext are closed on the plugin handler's thread rather than the caller's
      // thread.
      ZenPluginManager.getPluginHandler().post(() -> {
        closeQuietly(value);
      });
    } else {
      try {
        value.close();
      } catch (Throwable t) {
        // close не выполнился - и хрен с ним
      }
    }
  }

  private static void closeQuietly(JSValue value) {
    try {
      value.close();
    } catch (Throwable t) {
      // close не выполнился - и хрен с ним
    }
  }

  /**
   * The expiry is turned from a relative max-age in seconds into an absolute time, for example
   * maxAge 3600 gives the current time plus 3,600,000 ms. A negative maxAge writes JSON null.
   * "persistent" is always true, and any exception returns null rather than a partial object.
   */
  static JSONObject cookieToJson(HttpCookie httpCookie) {
    JSONObject jsonCookie;
    try {
      jsonCookie = new JSONObject();
      ObjectTable.putJsonValue(jsonCookie, "name", httpCookie.getName());
      ObjectTable.putJsonValue(jsonCookie, "value", httpCookie.getValue());
      ObjectTable.putJsonValue(jsonCookie, "domain", httpCookie.getDomain());
      ObjectTable.putJsonValue(jsonCookie, "path", httpCookie.getPath());
      ObjectTable.putJsonValue(jsonCookie, "persistent", true);
      ObjectTable.putJsonValue(jsonCookie, "secure", httpCookie.getSecure());
      long maxAge = httpCookie.getMaxAge();
      if (maxAge >= 0) {
        jsonCookie.put("expires", rfc1123Format.format(new Date(maxAge * 1000 + System.currentTimeMillis())));
      } else {
        jsonCookie.put("expires", JSONObject.NULL);
      }
    } catch (Exception ex) {
      return null;

    }
    return jsonCookie;
  }

  static boolean isBoolean(JSValue value) {
    return value != null && value.isBoolean();
  }

  /**
   * Only a real JS boolean true passes; the string "true" or the number 1 returns false here.
   */
  static boolean isBooleanTrue(JSValue value) {
    return value != null && value.isBoolean() && value.toBoolean();
  }

  /**
   * The fetched value is closed on both outcomes; a null object or a missing property counts as
   * empty without reading anything.
   */
  public static boolean isPropertyEmpty(JSObject obj, String name) {
    if (obj == null || !obj.hasProperty(name)) {
      return true;
    }
    JSValue value = obj.property(name);
    if (isEmptyValue(value)) {
      closeValue(value);
      return true;
    }
    closeValue(value);
    return false;
  }

  /**
   * Besides null and the two null-like checks, a value whose toJSON() text is "{}" also counts as
   * empty.
   */
  public static boolean isEmptyValue(JSValue value) {
    return value == null || value.isNull() || value.isUndefined() || "{}".equals(value.toJSON());
  }

  /**
   * Functions, null, dates and arrays are all JS objects too, so each is excluded explicitly to
   * leave only plain objects.
   */
  static boolean isObjectValue(JSValue value) {
    return value != null
        && !(value instanceof JSFunction)
        && value.isObject()
        && !value.isNull()
        && !value.isDate()
        && !value.isArray();
  }

  static boolean isStringValue(JSValue value) {
    return value != null && value.isString();
  }

  /**
   * Date requests go to parseJsonDate and keep only the date, dropping the flag; every other type
   * is left to ObjectTable.getJsonValue.
   */
  static Object getJsonValue(Class dataType, JSONObject parent, String name) {
    Object result = null;
    if (dataType == null || parent == null || name == null) return null;
    if (dataType == Date.class) {
      Pair<Date, Boolean> date = parseJsonDate(parent, name);
      result = date != null ? date.first : null;
    } else {
      result = ObjectTable.getJsonValue(dataType, parent, name);
    }
    return result;
  }

  /**
   * Property values that are null or undefined become Java null. Dates skip the property read here
   * and go to parseJsDate. Unsupported target types return null.
   */
  static Object getConvertedValue(Class dataType, JSObject obj, String name) {
    if (dataType == null || name == null || obj == null
        || obj.isNull()
        || obj.isUndefined()
        ) return null;
    if (dataType == Date.class) {
      Pair<Date, Boolean> date = parseJsDate(obj, name);
      return date != null ? date.first : null;
    }
    JSValue value = obj.hasProperty(name) ? obj.property(name) : null;
    if (value != null && (value.isNull() || value.isUndefined())) {
      closeValue(value);
      value = null;
    }
    if (value == null) return null;
    try {
      if (dataType == Boolean.class) {
        if (value.isBoolean()) {
          return value.toBoolean();
        } else if (isStringValue(value)) {
          // Any string other than "true", ignoring case, gives FALSE, for example "yes" or "1".
          return value.toString().equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
        } else if (value.isNumber()) {
          return value.toNumber() != 0 ? Boolean.TRUE : Boolean.FALSE;
        } else {
          return null;
        }
      } else if (dataType == Integer.class || dataType == Long.class || dataType == Double.class || dataType == Float.class || dataType == BigDecimal.class) {
        if (isStringValue(value)) {
          String strValue = value.toString();
          if (dataType == Integer.class) return Integer.valueOf(strValue);
          if (dataType == Long.class) return Long.valueOf(strValue);
          if (dataType == Float.class) return Float.valueOf(strValue);
          if (dataType == Double.class) return Double.valueOf(strValue);
          // A malformed numeric string throws NumberFormatException out of this method, although
          // the finally block still closes the value. A BigDecimal is rounded to four places and
          // then stripped: "12.345678" gives 12.3457, "1.50000" gives 1.5.
          if (dataType == BigDecimal.class) return new BigDecimal(strValue).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
          return null;
        } else if (value.isNumber()) {
          Double doubleValue = value.toNumber();
          if (dataType == Double.class || doubleValue == null) {
            return doubleValue;
          } else if (dataType == Integer.class) {
            // Narrowing truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
            return doubleValue.intValue();
          } else if (dataType == Long.class) {
            return doubleValue.longValue();
          } else if (dataType == Float.class) {
            return doubleValue.floatValue();
          } else if (dataType == BigDecimal.class) {
            return BigDecimal.valueOf(doubleValue).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
          } else {
            return null;
          }
        } else {
          return null;
        }
      } else if (dataType == String.class) {
        return value.toString();
      } else {
        return null;
      }
    } finally {
      // This runs on every return and on every thrown parse error, so the property value is never
      // left open.
      closeValue(value);
    }
  }

  static Object getConvertedObjectValue(Class dataType, JSValue value, String name) {
    if (dataType == null
        || name == null
        || value == null
        || value.isNull()
        || value.isUndefined()) return null;
    // Anything that is not already an JSObject is converted with toObject() before the property
    // lookup.
    JSObject obj = (value instanceof JSObject) ? (JSObject) value : value.toObject();
    return getConvertedValue(dataType, obj, name);
  }

  /**
   * Whitespace is normalized before parsing. A blank or missing value gives null. When no format
   * matches, the text is read as a number; text that is not numeric becomes 0 and yields null.
   */
  static Pair<Date, Boolean> parseJsonDate(JSONObject parent, String name) {
    String value = ZenUtils.normalizeWhitespace(ObjectTable.getJsonValue(String.class, parent, name));
    if (value == null || value.length() == 0) return null;
    Date date = null;
    try {
      date = dotDateFormat.parse(value);
    } catch (Exception e) {
      try {
        date = isoDateFormat.parse(value);
      } catch (Exception e1) {
        try {
          date = rfc1123Format.parse(value);
          if (date != null) return new Pair<>(date, true);
        } catch (Exception e2) {
          // нет, так нет
        }
      }
    }
    if (date != null) return new Pair<>(date, false);
    Double numberValue = 0D;
    try {
      numberValue = Double.valueOf(value);
    } catch (Exception e) {
      // нет, так нет
    }
    // Numbers below 1e10 are taken as seconds and scaled to milliseconds: 1700000000 becomes
    // 1700000000000 ms. Larger numbers are used as milliseconds, and zero or negative results give
    // null.
    if (numberValue < 10000000000D) {
      // это опять какая-то подозрительная дата в старом формате time_t
      numberValue *= 1000;
    }
    return numberValue > 0 ? new Pair<>(new Date(numberValue.longValue()), true) : null;

  }



  /**
   * This follows parseJsonDate's rules but also accepts JS Date objects and JS numbers read
   * through toNumber(). The property value is closed on each exit path. A failed toNumber() leaves
   * 0, which ends in null.
   */
  static Pair<Date, Boolean> parseJsDate(JSObject obj, String name) {
    if (obj == null || obj.isNull() || obj.isUndefined()
        ) return null;
    JSValue value = obj.property(name);
    if (value == null || value.isNull() || value.isUndefined()) {
      closeValue(value);
      return null;
    }
    Date date = null;
    double numberValue = 0D;
    if (value.isDate()) {
      // честно пытаемся разобрать как дату, если объект (дата javascript - тоже объект)
      try {
        numberValue = value.toNumber();
      } catch (Exception e) {
        // ошибка распознавания числа - бывает
      }
    } else if (!value.isNumber()) {
      // не число - пробуем разобрать строку
      String strValue = ZenUtils.normalizeWhitespace(value.toString());
      if (strValue == null || strValue.length() == 0) {
        closeValue(value);
        return null;
      }
      try {
        date = dotDateFormat.parse(strValue);
      } catch (Exception e) {
        try {
          date = isoDateFormat.parse(strValue);
        } catch (Exception e1) {
          try {
            date = rfc1123Format.parse(strValue);
            if (date != null) {
              closeValue(value);
              return new Pair<>(date, true);
            }
          } catch (Exception e2) {
            // нет, так нет
          }
        }
      }
      if (date != null) {
        closeValue(value);
        return new Pair<>(date, false);
      }
      try {
        numberValue = Double.valueOf(strValue);
      } catch (Exception e) {
        // нет, так нет
      }
    } else {
      try {
        // есть шанс, что это число
        numberValue = value.toNumber();
      } catch (Exception e) {
        // ошибка распознавания числа - бывает
      }
    }

    // The seconds-versus-milliseconds threshold applies to JS Date values as well, since their
    // toNumber() result reaches this same check.
    if (numberValue < 10000000000D) {
      // это опять какая-то подозрительная дата в старом формате time_t
      numberValue *= 1000;
    }
    closeValue(value);
    return numberValue > 0 ? new Pair<>(new Date((long) numberValue), true) : null;
  }

}
