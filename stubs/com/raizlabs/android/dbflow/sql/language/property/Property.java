// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A column of a model's table. Its operators give conditions with ? placeholders; values go in
 * their database form (through the registered type converter for their class, booleans as 1/0).
 */
public class Property<T> implements IProperty {

    protected final Class<?> table;
    protected final String columnName;
    protected boolean withTable;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    /** The same column, written with its table name (for joins). */
    public Property<T> withTable() {
        Property<T> property = new Property<>(table, columnName);
        property.withTable = true;
        return property;
    }

    @Override
    public String getQuery() {
        String column = QueryBuilder.quoteIfNeeded(columnName);
        if (!withTable) {
            return column;
        }
        return QueryBuilder.quoteIfNeeded(FlowManager.getModelAdapter(table).getTableName()) + "." + column;
    }

    @Override
    public String toString() {
        return getQuery();
    }

    /** The value as stored in the column. */
    @SuppressWarnings("unchecked")
    protected Object toDatabaseValue(Object value) {
        if (value == null) {
            return null;
        }
        TypeConverter converter = FlowManager.getTypeConverterForClass(value.getClass());
        if (converter != null) {
            value = converter.getDBValue(value);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    private Operator<T> compare(String operation, Object value) {
        return new Operator<>(getQuery() + operation + "?", toDatabaseValue(value));
    }

    public Operator<T> eq(T value) {
        return compare(" = ", value);
    }

    /** Column against column, as in a join condition. */
    public Operator<T> eq(IProperty property) {
        return new Operator<>(getQuery() + " = " + property.getQuery());
    }

    public Operator<T> is(T value) {
        return eq(value);
    }

    public Operator<T> notEq(T value) {
        return compare(" != ", value);
    }

    public Operator<T> greaterThan(T value) {
        return compare(" > ", value);
    }

    public Operator<T> lessThan(T value) {
        return compare(" < ", value);
    }

    /** The pattern goes in as given (% and _ are the caller's). */
    public Operator<T> like(String pattern) {
        return new Operator<>(getQuery() + " LIKE ?", pattern);
    }

    public Operator<T> in(Collection<T> values) {
        StringBuilder sql = new StringBuilder(getQuery()).append(" IN (");
        List<Object> args = new ArrayList<>();
        for (T value : values) {
            sql.append(args.isEmpty() ? "?" : ",?");
            args.add(toDatabaseValue(value));
        }
        return new Operator<>(sql.append(')').toString(), args.toArray());
    }

    public Operator<T> isNull() {
        return new Operator<>(getQuery() + " IS NULL");
    }

    public Operator<T> isNotNull() {
        return new Operator<>(getQuery() + " IS NOT NULL");
    }
}
