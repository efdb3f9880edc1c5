// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

/** Names an index over columns of a table (a description; the app only declares these). */
public class IndexProperty<T> {

    private final String indexName;
    private final boolean unique;
    private final Class<T> table;
    private final IProperty[] properties;

    public IndexProperty(String indexName, boolean unique, Class<T> table, IProperty... properties) {
        this.indexName = indexName;
        this.unique = unique;
        this.table = table;
        this.properties = properties;
    }
}
