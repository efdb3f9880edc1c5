// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * A column whose model type V is stored as T through a converter. The converter is fetched when a
 * value is converted, through the getter, because it belongs to the registered adapter instance.
 */
public class TypeConvertedProperty<T, V> extends Property<V> {

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final boolean convertToDB;
    private final TypeConverterGetter getter;

    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
        super(table, columnName);
        this.convertToDB = convertToDB;
        this.getter = getter;
    }

    @Override
    public TypeConvertedProperty<T, V> withTable() {
        TypeConvertedProperty<T, V> property = new TypeConvertedProperty<>(table, columnName, convertToDB, getter);
        property.withTable = true;
        return property;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object toDatabaseValue(Object value) {
        if (convertToDB && value != null) {
            TypeConverter converter = getter.getTypeConverter(table);
            if (converter != null) {
                value = converter.getDBValue(value);
            }
        }
        return super.toDatabaseValue(value);
    }
}
