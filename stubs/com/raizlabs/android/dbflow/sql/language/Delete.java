// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

/** DELETE FROM a table; with no where clause it removes every row. */
public class Delete {

    Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(null, table);
    }
}
