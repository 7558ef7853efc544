/*
 * Streams a JSON diff with Jackson and rebuilds it as org.json objects, linking open containers
 * into a stack through DiffObject.previous. Containers at the second level under a known entity
 * key are left out of the tree. Instead, each object directly inside them is handed to
 * Callback.onObject with the lowercased entity name when it closes. Everything else stays
 * attached, and when the top-level object closes it goes to onFinish without the entity parts. The
 * finally block closes the parser, including on exceptions.
 */
package ru.dalretra.android.controlaouth;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class DiffParser {

    private JsonFactory mFactory;

    public DiffParser() {
        mFactory = new JsonFactory();
    }

    public void parse(@NonNull String json, @NonNull Callback callback) throws Exception {
        parse(mFactory.createParser(json), callback);
    }

    public void parse(@NonNull InputStream inStream, @NonNull Callback callback) throws Exception {
        parse(mFactory.createJsonParser(inStream), callback);
    }

    private void parse(JsonParser parser, Callback callback) throws Exception {
        DiffObject current = null;
        String field = null;

        // Depth counts open containers: 1 is the root, 2 is a value of a root key, and 3 is an
        // element inside that value.
        int depth = 0;
        String entity = null;

        try {
            JsonToken token;

            while ((token = parser.nextToken()) != null) {
                if (JsonToken.START_OBJECT.equals(token) || JsonToken.START_ARRAY.equals(token)) {
                    ++depth;

                    DiffObject object = new DiffObject();

                    if (JsonToken.START_OBJECT.equals(token)) object.object = new JSONObject();
                    else object.array = new JSONArray();

                    if (current != null) {
                        if (current.object != null || field != null) {
                            // Trace for {"Account":[{"id":"a"}],"x":1}: the array opens at depth 2
                            // with entity account and is not put into the root. Its object at
                            // depth 3 is not put into the array, and closing that object drops
                            // depth to 2 and calls onObject. Closing the array resets entity at
                            // depth 1. Then x lands in the root, which closes at depth 0 and goes
                            // to onFinish.
                            if (depth == 2) entity = getEntity(field);

                            if (entity == null || depth != 2)
                                current.object.put(field, object.object != null ? object.object : object.array);
                            field = null;
                        } else if (entity == null || depth != 3)
                            current.array.put(object.object != null ? object.object : object.array);

                        object.previous = current;
                    }

                    current = object;
                } else if (JsonToken.END_OBJECT.equals(token) || JsonToken.END_ARRAY.equals(token)) {
                    --depth;

                    if (depth == 2 && entity != null && current.object != null)
                        callback.onObject(current.object, entity);

                    if (depth <= 1) entity = null;

                    if (depth <= 0 && current != null && current.object != null)
                        callback.onFinish(current.object);

                    if (current != null) current = current.previous;

                    field = null;
                } else {
                    // A top-level scalar, with no container open, ends parsing, and the finally
                    // block still closes the parser.
                    if (current == null) return;

                    if (JsonToken.FIELD_NAME.equals(token)) {

                        field = parser.getCurrentName();

                        continue;
                    }

                    Object value;

                    // Floats become Double, integers become Long, and JSON null becomes
                    // JSONObject.NULL, the form org.json uses for an explicit null.
                    if (JsonToken.VALUE_STRING.equals(token)) value = parser.getValueAsString();
                    else if (JsonToken.VALUE_NULL.equals(token)) value = JSONObject.NULL;
                    else if (JsonToken.VALUE_NUMBER_FLOAT.equals(token))
                        value = parser.getValueAsDouble();
                    else if (JsonToken.VALUE_NUMBER_INT.equals(token))
                        value = parser.getValueAsLong();
                    else if (JsonToken.VALUE_FALSE.equals(token) || JsonToken.VALUE_TRUE.equals(token))
                        value = parser.getValueAsBoolean();
                    else value = parser.getValueAsString();

                    // A pending field name pairs with exactly one value and is then cleared.
                    // Values without a name are appended to the current array.
                    if (current.object != null || field != null) {
                        current.object.put(field, value);
                        field = null;
                    } else
                        current.array.put(value);
                }
            }
        } finally {
            if (parser != null) parser.close();
        }
    }

    private String getEntity(String name) {
        // Matching ignores case, so Account and ACCOUNT both yield account. Any other key returns
        // null, and its container is kept in the tree.
        if (name == null || name.length() == 0) return null;

        name = name.toLowerCase();

        return (name.equals("account") ||
                name.equals("challenge") ||
                name.equals("budget") ||
                name.equals("instrument") ||
                name.equals("merchant") ||
                name.equals("reminder") ||
                name.equals("remindermarker") ||
                name.equals("tag") ||
                name.equals("transaction") ||
                name.equals("user") ||
                name.equals("country") ||
                name.equals("company") ||
                name.equals("phone") ||
                name.equals("foreignformat") ||
                name.equals("deletion")) ? name : null;
    }

    private class DiffObject {
        JSONObject object;
        JSONArray array;

        DiffObject previous;
    }

    interface Callback {
        void onFinish(JSONObject lowest) throws Exception;

        void onObject(JSONObject object, String entity) throws Exception;
    }
}
