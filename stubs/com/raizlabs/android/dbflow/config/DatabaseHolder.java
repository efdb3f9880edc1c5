// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the type converters and the databases of an app. The app's subclass registers them in its
 * constructor.
 */
public class DatabaseHolder {

    final Map<Class<?>, TypeConverter> typeConverters = new LinkedHashMap<>();
    final Map<String, DatabaseDefinition> databases = new LinkedHashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    protected void putTypeConverter(Class<?> clazz, TypeConverter converter) {
        typeConverters.put(clazz, converter);
    }

    protected void putDatabase(DatabaseDefinition definition) {
        databases.put(definition.getDatabaseName(), definition);
    }
}
