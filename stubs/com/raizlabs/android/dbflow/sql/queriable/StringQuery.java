// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;

import java.util.List;

/** Given SQL, run as given; selected rows load into models of the given class. */
public class StringQuery<T> extends BaseModelQueriable<T> {

    private final String query;

    public StringQuery(Class<T> table, String query) {
        super(table);
        this.query = query;
    }

    @Override
    protected void appendQuery(StringBuilder builder, List<Object> args) {
        builder.append(query);
    }

    @Override
    protected boolean isSelect() {
        return query.trim().regionMatches(true, 0, "SELECT", 0, 6);
    }
}
