// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column as it appears in SQL. */
public interface IProperty {

    /** The quoted column name, with its table when qualified. */
    String getQuery();
}
