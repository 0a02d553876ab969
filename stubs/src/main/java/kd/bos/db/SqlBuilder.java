// Stand-in for the platform's SQL builder: SQL text with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();

    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sql, Object... params) {
        this.sql.append(sql);
        this.params.addAll(Arrays.asList(params));
        return this;
    }

    /** Adds " column IN (?,?,...)" with the values as parameters. */
    public SqlBuilder appendIn(String column, Object[] values) {
        return append(" " + column + " IN (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    public List<Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
