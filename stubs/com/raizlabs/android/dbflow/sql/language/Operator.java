// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Arrays;
import java.util.List;

/**
 * One column condition, such as `code` = ?, `level` IN (?,?) or `a`.`id` = `b`.`lineId`, with
 * the values for its placeholders (already in their database form). Built by Property.
 */
public class Operator<T> implements SQLOperator {

    private final String sql;
    private final List<Object> values;

    public Operator(String sql, Object... values) {
        this.sql = sql;
        this.values = Arrays.asList(values);
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(sql);
        args.addAll(values);
    }
}
