// Stand-in for the platform's entity metadata: only the DB route key.
package kd.bos.entity;

public class MainEntityType {

    private final String dbRouteKey;

    public MainEntityType(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }
}
