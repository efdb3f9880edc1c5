// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/** SELECT ... FROM table [joins], or DELETE FROM table (select is null). */
public class From<T> extends BaseModelQueriable<T> {

    /**
     * Builds SELECT ... FROM, or DELETE FROM when select is null, then appends each LEFT OUTER
     * JOIN in the order added; where() and orderBy() pass this From to a new Where.
     */
    private final Select select;
    private final List<Join<?, T>> joins = new ArrayList<>();

    From(Select select, Class<T> table) {
        super(table);
        this.select = select;
    }

    static String tableName(Class<?> table) {
        return FlowManager.getModelAdapter(table).getTableName();
    }

    public <J> Join<J, T> leftOuterJoin(Class<J> joinTable) {
        Join<J, T> join = new Join<>(this, "LEFT OUTER JOIN", joinTable);
        joins.add(join);
        return join;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    @Override
    protected void appendQuery(StringBuilder query, List<Object> args) {
        if (select != null) {
            select.appendQuery(query);
        } else {
            query.append("DELETE");
        }
        query.append(" FROM ").append(tableName(table));
        for (Join<?, T> join : joins) {
            join.appendQuery(query, args);
        }
    }

    @Override
    protected boolean isSelect() {
        return select != null;
    }

    @Override
    protected boolean isCount() {
        return select != null && select.isCount();
    }
}
