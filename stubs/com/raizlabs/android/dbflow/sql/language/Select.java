// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** SELECT [DISTINCT] columns, or SELECT COUNT(...). */
public class Select {

    private final boolean count;
    private final IProperty[] properties;
    private boolean distinct;

    Select(boolean count, IProperty[] properties) {
        this.count = count;
        this.properties = properties == null ? new IProperty[0] : properties;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    boolean isCount() {
        return count;
    }

    void appendQuery(StringBuilder query) {
        query.append("SELECT ");
        if (distinct) {
            query.append("DISTINCT ");
        }
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() > 0 ? "," : "").append(property.getQuery());
        }
        if (count) {
            query.append("COUNT(").append(columns.length() > 0 ? columns : "*").append(')');
        } else {
            query.append(columns.length() > 0 ? columns : "*");
        }
    }
}
