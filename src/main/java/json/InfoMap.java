/*
 * Keeps string keys mapped to raw values in insertion order and converts the whole map to and from
 * a JSON object through the nested adapter, which the class annotation makes Gson use wherever an
 * InfoMap appears. The put variants all store into the one map and return it for chaining. get
 * wraps a stored value in a DataItem. Reading turns nested objects into InfoMaps, arrays into
 * Lists and numbers into Long or Double, so values read from JSON look like those put by hand.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 键值对象: 按插入顺序保存 key -> 值, 序列化为 JSON 对象
 */
@JsonAdapter(InfoMap.Adapter.class)
public class InfoMap {

    /**
     * LinkedHashMap keeps insertion order, so keys are written to JSON in the order they were
     * first put; putting an existing key again replaces its value without moving it.
     */
    private final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    public InfoMap() {
    }

    /**
     * Copies the entries of values; a null map gives an empty InfoMap.
     */
    public InfoMap(Map<String, ?> values) {
        if (values != null) {
            map.putAll(values);
        }
    }

    public InfoMap put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public void set(String key, Object value) {
        map.put(key, value);
    }

    public InfoMap putString(String key, String value) {
        return put(key, value);
    }

    public InfoMap putValue(String key, Object value) {
        return put(key, value);
    }

    public InfoMap putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public InfoMap putNumber(String key, Number value) {
        return put(key, value);
    }

    public InfoMap putObject(String key, Object value) {
        return put(key, value);
    }

    public InfoMap addItem(String key, Object value) {
        return put(key, value);
    }

    /**
     * Returns null only when the key is absent; a key stored with a null value gives a DataItem
     * whose value is null.
     */
    public DataItem get(String key) {
        return map.containsKey(key) ? new DataItem(map.get(key)) : null;
    }

    public DataItem getItem(String key) {
        return get(key);
    }

    public Object opt(String key) {
        return map.get(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    /**
     * A live view of the keys: removing through it removes the entry from this map, while getKeys
     * returns a detached copy.
     */
    public Set<String> keySet() {
        return map.keySet();
    }

    public Collection<String> keys() {
        return map.keySet();
    }

    public List<String> getKeys() {
        return new ArrayList<>(map.keySet());
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(map);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static InfoMap fromJsonObject(JsonObject object) {
        InfoMap info = new InfoMap();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            info.map.put(entry.getKey(), fromElement(entry.getValue()));
        }
        return info;
    }

    /**
     * Maps a JSON element to the value stored in the map: JSON null to null, objects recursively
     * to InfoMap, arrays to a List of converted items, booleans to Boolean and strings to String.
     */
    private static Object fromElement(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return fromJsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromElement(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            Number number = primitive.getAsNumber();
            // Gson parses numbers lazily; toPlainNumber turns 42 into Long 42, while 1.5, 1e3 and
            // values past the long range fail the long parse and become Double, so 1e3 reads as
            // 1000.0.
            return number instanceof LazilyParsedNumber ? toPlainNumber(number.toString()) : number;
        }
        return primitive.getAsString();
    }

    private static Number toPlainNumber(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    static class Adapter extends TypeAdapter<InfoMap> {
        private final Gson gson = new Gson();

        @Override
        public void write(JsonWriter out, InfoMap value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> entry : value.map.entrySet()) {
                Object item = entry.getValue();
                // Null values are added as explicit JSON null; other values are converted by Gson,
                // which sends nested InfoMaps back through this adapter.
                object.add(entry.getKey(), item == null ? JsonNull.INSTANCE : gson.toJsonTree(item));
            }
            gson.toJson(object, out);
        }

        @Override
        public InfoMap read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (element == null || !element.isJsonObject()) {
                // A JSON null reads as null; any other non-object value, such as an array or a
                // string, is dropped and reads as an empty InfoMap.
                return element == null || element.isJsonNull() ? null : new InfoMap();
            }
            return fromJsonObject(element.getAsJsonObject());
        }
    }
}
