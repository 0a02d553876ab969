// Stand-in for the fbp common module's emptiness check: false for null, an empty array or collection.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class EmptyUtil {

    public static boolean isNoEmpty(Object value) {
        if (value == null) {
            return false;
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) > 0;
        }
        return !(value instanceof Collection) || !((Collection<?>) value).isEmpty();
    }
}
