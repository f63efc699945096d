package android.support.customtabs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The project's own small helpers kept under this package name: JSON text to a Map, and a state
 * check.
 */
public final class a {

    /**
     * Reads a JSON object into a HashMap: nested objects become Maps, arrays ArrayLists, JSON null
     * null; numbers, strings and booleans keep the types org.json gives them.
     */
    public static Map toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map toMap(JSONObject object) throws JSONException {
        HashMap map = new HashMap();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    public static void checkState(boolean state, String message) {
        if (!state) throw new IllegalStateException(message);
    }
}
