// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition or assignment: appends its SQL with ? placeholders and adds their values to args. */
public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
