// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql;

/** SQL text helpers. */
public class QueryBuilder {

    /** Back-quotes a name unless it is already quoted (for example `table`.`column`). */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`")) {
            return name;
        }
        return "`" + name.replace("`", "``") + "`";
    }
}
