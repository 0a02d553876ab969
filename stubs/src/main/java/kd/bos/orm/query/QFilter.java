// Stand-in for the platform's query filter: the in-memory store tests each object against it.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String compare;

    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** A property through an entry collection passes when any entry does. */
    public boolean test(DynamicObject object) {
        return test(object, property);
    }

    private boolean test(DynamicObject object, String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            return object.getDynamicObjectCollection(path.substring(0, dot)).stream()
                    .anyMatch(entry -> test(entry, path.substring(dot + 1)));
        }
        String text = text(object.get(path));
        switch (compare) {
            case "=":
                return text.equals(text(value));
            case "!=":
                return !text.equals(text(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().map(QFilter::text).anyMatch(text::equals);
            default:
                throw new IllegalArgumentException("Unsupported compare: " + compare);
        }
    }

    /** Values compare as text; a dynamic object compares by its pk. */
    private static String text(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }
}
