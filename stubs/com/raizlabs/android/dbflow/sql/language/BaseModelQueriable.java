// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement on the table of model class T. Its SQL is built with ? placeholders and its values
 * are bound as parameters. Selected rows are loaded into models through T's adapter.
 */
public abstract class BaseModelQueriable<T> {

    protected final Class<T> table;

    protected BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    /** Appends the SQL and adds the values of its placeholders, in order. */
    protected abstract void appendQuery(StringBuilder query, List<Object> args);

    /** Whether the statement returns rows (SELECT) rather than changing them. */
    protected abstract boolean isSelect();

    /** Whether the statement is a SELECT COUNT. */
    protected boolean isCount() {
        return false;
    }

    /** The SQL as run, with ? where values are bound. */
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        appendQuery(query, new ArrayList<Object>());
        return query.toString();
    }

    protected DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    protected FlowCursor query(DatabaseWrapper database) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        return database.rawQuery(query.toString(), args);
    }

    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        FlowCursor cursor = query(getDatabase());
        try {
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        FlowCursor cursor = query(getDatabase());
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** For a count, whether it is above zero; otherwise whether any row matches. */
    public boolean hasData(DatabaseWrapper database) {
        FlowCursor cursor = query(database);
        try {
            return cursor.moveToFirst() && (!isCount() || cursor.getLong(0) > 0);
        } finally {
            cursor.close();
        }
    }

    public void execute() {
        execute(getDatabase());
    }

    /** Runs the statement; a SELECT is run and its rows discarded. */
    public void execute(DatabaseWrapper database) {
        if (isSelect()) {
            query(database).close();
        } else {
            executeUpdateDelete(database);
        }
    }

    public long executeUpdateDelete() {
        return executeUpdateDelete(getDatabase());
    }

    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    public long executeUpdateDelete(DatabaseWrapper database) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        DatabaseStatement statement = database.compileStatement(query.toString());
        try {
            for (int i = 0; i < args.size(); i++) {
                statement.bindValue(i + 1, args.get(i));
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }
}
