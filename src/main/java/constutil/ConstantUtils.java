/*
 * Uses reflection to collect the values of a class's own static String fields. They come back in
 * the order getDeclaredFields gives them, and that order is not guaranteed. A null class gives an
 * empty list.
 */
package constutil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 常量工具
 */
public class ConstantUtils {

    /**
     * 类中全部 static String 常量的值
     */
    public static List<String> valuesOf(Class<?> clazz) {
        List<String> values = new ArrayList<>();
        if (clazz == null) {
            return values;
        }
        // getDeclaredFields skips inherited fields but includes private ones, which setAccessible
        // then allows to be read.
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && field.getType() == String.class) {
                try {
                    field.setAccessible(true);
                    // Null values are skipped. A field that cannot be read is logged and left out,
                    // and the call still returns the rest.
                    Object value = field.get(null);
                    if (value != null) {
                        values.add((String) value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }
}
