// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Entry point. init(Context) loads the app's database holder by its fixed class name, as the holder
 * generated into an app would be found, and binds the databases to the context.
 */
public final class FlowManager {

    static final String HOLDER_CLASS = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /** A second call (a new Application) closes the open databases and binds to the new context. */
    public static synchronized void init(Context appContext) {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.databases.values()) {
                definition.close();
            }
        }
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        try {
            holder = (DatabaseHolder) Class.forName(HOLDER_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Database holder " + HOLDER_CLASS + " not found", e);
        }
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return context;
    }

    private static synchronized DatabaseHolder holder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition definition = holder().databases.get(databaseName);
        if (definition == null) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return getModelAdapter(table).getDatabaseDefinition();
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        for (DatabaseDefinition definition : holder().databases.values()) {
            ModelAdapter<?> adapter = definition.getModelAdapterForTable(table);
            if (adapter != null) {
                return (ModelAdapter<T>) adapter;
            }
        }
        throw new IllegalArgumentException("No model adapter registered for " + table.getName());
    }

    public static <T> ModelAdapter<T> getInstanceAdapter(Class<T> table) {
        return getModelAdapter(table);
    }

    /** The converter registered for the value's class, or for a supertype of it (GregorianCalendar). */
    public static TypeConverter getTypeConverterForClass(Class<?> valueClass) {
        DatabaseHolder current = holder();
        TypeConverter converter = current.getTypeConverterForClass(valueClass);
        if (converter == null) {
            for (Class<?> registered : current.typeConverters.keySet()) {
                if (registered.isAssignableFrom(valueClass)) {
                    return current.typeConverters.get(registered);
                }
            }
        }
        return converter;
    }
}
