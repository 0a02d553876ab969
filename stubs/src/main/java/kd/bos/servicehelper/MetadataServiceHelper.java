// Stand-in for the platform's metadata service: the route key is the app part of the entity number.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String number) {
        return new MainEntityType(number.substring(0, number.indexOf('_')));
    }
}
