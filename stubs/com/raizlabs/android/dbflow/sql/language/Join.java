// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A join of table J onto a From, with its ON conditions. */
public class Join<J, T> {

    private final From<T> from;
    private final String type;
    private final Class<J> table;
    private final OperatorGroup on = OperatorGroup.clause();

    Join(From<T> from, String type, Class<J> table) {
        this.from = from;
        this.type = type;
        this.table = table;
    }

    public From<T> on(SQLOperator... conditions) {
        for (SQLOperator condition : conditions) {
            on.and(condition);
        }
        return from;
    }

    void appendQuery(StringBuilder query, List<Object> args) {
        query.append(' ').append(type).append(' ').append(From.tableName(table));
        if (!on.isEmpty()) {
            query.append(" ON ");
            on.appendContents(query, args);
        }
    }
}
