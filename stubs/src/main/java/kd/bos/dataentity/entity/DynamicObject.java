// Stand-in for the platform's dynamic entity: a map of properties.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends DataEntityBase {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public void set(String name, Object value) {
        properties.put(name, value);
    }

    public Object get(String name) {
        return properties.get(name);
    }

    /** A number as long; null gives 0. */
    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An empty collection is made and kept on first read. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) properties.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    /** A deep copy, as the store keeps and hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        properties.forEach((name, value) -> copy.set(name, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(item -> copy.add(item.copy()));
            return copy;
        }
        return value;
    }
}
