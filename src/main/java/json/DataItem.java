/*
 * Wraps one raw value taken from an InfoMap and renders it as a string: strings, numbers, booleans
 * and nested InfoMaps through their own toString, and anything else as Gson JSON, so a List of 1
 * and 2 reads as [1,2].
 */
package json;

import com.google.gson.Gson;

/**
 * InfoMap 中的一项: 原始值, 以字符串取出
 */
public class DataItem {

    private final Object data;

    public DataItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public String getValue() {
        if (data == null) {
            return null;
        }
        if (data instanceof String || data instanceof Number || data instanceof Boolean
                || data instanceof InfoMap) {
            return data.toString();
        }
        return new Gson().toJson(data);
    }

    public boolean isEmpty() {
        String value = getValue();
        return value == null || value.isEmpty();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
