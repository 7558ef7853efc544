/*
 * Reads a JSON document token by token with Jackson and rebuilds org.json values on a stack of
 * ParseNode containers. Each object inside a top-level array whose key is a known table name goes
 * to onObject as soon as it closes, and is never attached to the root. This keeps a large diff
 * from being held in memory all at once. All other content stays in the tree, and the root object,
 * without those arrays, is passed last to onRootObject.
 */
package ru.dalretra.android.controlaouth;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonStreamParser {
    private JsonFactory factory = new JsonFactory();

    JsonStreamParser() {
        // With auto-close off, closing the parser leaves the input stream open; the caller closes
        // it.
        factory.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
    }

    /**
     * Names are lowercased, so "InstrumentRate" becomes "instrumentrate". Empty or unknown names
     * give null, so such an array stays in the root object.
     */
    private String normalizeTableName(String name) {
        if (name == null || name.length() == 0)
            return null;

        name = name.toLowerCase();
        switch (name) {
            case "budget":
            case "challenge":
            case "account":
            case "instrument":
            case "instrumentrate":
            case "company":
            case "user":
            case "country":
            case "merchant":
            case "phone":
            case "tag":
            case "reminder":
            case "remindermarker":
            case "transaction":
            case "deletion":
            case "foreignformat":
                return name;
        }
        return null;
    }

    private void parseRecords(JsonParser parser, Callback callback) throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
        // 根对象中以表名为键的数组不放入根对象，其中每个对象解析完成后交给 onObject；根对象解析完成后交给 onRootObject
        try {
            ParseNode node = null;
            JsonToken token;

            // Depth 1 is the root object, depth 2 a top-level array, and depth 3 each record
            // inside it.
            int depth = 0;
            String table = null;
            String fieldName = null;

            while ((token = parser.nextToken()) != null) {
                if (JsonToken.START_OBJECT.equals(token) || JsonToken.START_ARRAY.equals(token)) {
                    depth++;
                    ParseNode newNode = new ParseNode();
                    if (JsonToken.START_OBJECT.equals(token)) {
                        newNode.object = new JSONObject();
                    } else {
                        newNode.array = new JSONArray();
                    }
                    if (node != null) {
                        if (node.object != null || fieldName != null) {
                            // A container opening at depth 2 takes its table from the preceding
                            // field name; an array for a known table is not attached to the root.
                            if (depth == 2) {
                                table = normalizeTableName(fieldName);
                            }

                            // 判断是否属于正在处理的数据对象，是则不处理
                            if (table == null || depth != 2) {
                                node.object.put(fieldName, newNode.object != null ? newNode.object : newNode.array);
                            }
                            fieldName = null;
                        } else if (table == null || depth != 3) {
                            node.array.put(newNode.object != null ? newNode.object : newNode.array);
                        }
                        newNode.parent = node;
                    }
                    node = newNode;
                } else if (JsonToken.END_OBJECT.equals(token) || JsonToken.END_ARRAY.equals(token)) {
                    // After the decrement, depth 2 means a record just closed. A record that is an
                    // array rather than an object is not delivered.
                    if (--depth == 2) {
                        if (table != null && node != null && node.object != null)
                            callback.onObject(node.object, table);
                    }

                    if (depth <= 1)
                        table = null;
                    // Depth 0 means the root closed; a root that is an array is never delivered.
                    if (depth <= 0 && node != null && node.object != null)
                        callback.onRootObject(node.object);
                    if (node != null)
                        node = node.parent;
                    fieldName = null;
                } else {
                    // A scalar before any container ends parsing without callbacks.
                    if (node == null)
                        return;
                    if (JsonToken.FIELD_NAME.equals(token)) {
                        fieldName = parser.getCurrentName();
                    } else {
                        Object value;
                        if (JsonToken.VALUE_STRING.equals(token))
                            value = parser.getText();
                        else if (JsonToken.VALUE_NULL.equals(token))
                            value = JSONObject.NULL;
                        else if (JsonToken.VALUE_NUMBER_FLOAT.equals(token))
                            value = parser.getDecimalValue();
                        else if (JsonToken.VALUE_NUMBER_INT.equals(token))
                            value = parser.getLongValue();
                        else if (JsonToken.VALUE_FALSE.equals(token) || JsonToken.VALUE_TRUE.equals(token))
                            value = parser.getBooleanValue();
                        else
                            value = parser.getText();
                        if (node.object != null || fieldName != null)
                            // 相同keys,name则覆盖
                            node.object.put(fieldName, value);
                        else
                            node.array.put(value);
                        fieldName = null;
                    }
                }
            }
        } finally {
            // The parser is closed even when a callback throws.
            if (parser != null)
                parser.close();
        }
    }

    public void parse(InputStream inputStream, Callback callback) throws IOException, IllegalAccessException, InvocationTargetException, JSONException {
        parseRecords(factory.createParser(inputStream), callback);
    }

    /**
     * Exceptions thrown by either method propagate out of parse and stop the parsing.
     */
    interface Callback {

        void onObject(JSONObject object, String table) throws IllegalAccessException, InvocationTargetException, JSONException;

        void onRootObject(JSONObject object) throws IllegalAccessException, InvocationTargetException, JSONException;
    }

    /**
     * Exactly one of object and array is set; parent points to the enclosing container and is null
     * at the root.
     */
    private class ParseNode {
        JSONObject object;
        JSONArray array;
        ParseNode parent;
    }
}
