// Stand-in for the platform's data service: an in-memory store of entities by number and pk.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Stored copies by entity number, then by pk in saving order. */
    public static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    /** Copies of the stored objects that pass every filter, with all properties. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(object -> Arrays.stream(filters).allMatch(filter -> filter.test(object)))
                .map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }
}
