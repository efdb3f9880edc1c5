// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql;

/** Column types used when adding columns. */
public enum SQLiteType {
    INTEGER,
    TEXT
}
