// Stand-in for the platform's DB route: one H2 database serves every route here.
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
