/*
 * Maps the Cars model to the `cars` SQLite table for DBFlow. It holds the column property
 * constants, the DDL and the SQL text for insert, update and delete, and it binds model fields to
 * statement placeholders or ContentValues and reads cursor rows back into a Cars. Date and Boolean
 * fields go through the two converters fetched from the DatabaseHolder in the constructor. The
 * static type-converted properties reach those converters through the adapter that FlowManager has
 * registered for Cars. Placeholder positions differ by statement: the insert query omits `id`, the
 * compiled query puts it first, and the update binds it twice.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * Each method fills in a ModelAdapter hook, so DBFlow, not application code, decides when these
 * run and with which statement.
 */
public final class CarsAdapter extends ModelAdapter<Cars> {

    /**
     * Table creation SQL statement
     */
    public static final String CREATION_SQL = "CREATE TABLE IF NOT EXISTS `cars`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `classesClassCode` TEXT, `carCode` TEXT, `carName` TEXT, `subClass` TEXT, `thumbnailUrl` TEXT, `welcabTypesJson` TEXT, `onlineReserveFlg` INTEGER, `priorityRentStart` TEXT, `priorityRentEnd` TEXT, `passengers` INTEGER, `carNameNote` TEXT, `carListFlg` INTEGER, `requestReserveFlg` INTEGER, `fourWDFeeDisusedFlg` INTEGER)";

    /**
     * Autoincrement primary key. Every write path and the exists check key on this column.
     */
    public static final Property<Long> idColumn = new Property<Long>(Cars.class, "id");

    /**
     * Date column whose converter is resolved on demand. The getter fetches the adapter
     * FlowManager holds for the model class and borrows its DateConverter, so the property can be
     * defined statically before any adapter instance exists.
     */
    public static final TypeConvertedProperty<Long, Date> createdColumn =
            new TypeConvertedProperty<Long, Date>(
                    Cars.class
                    , "created"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    // The cast requires that the adapter registered for Cars is this class; any
                    // other adapter type would throw ClassCastException here.
                    return getDateConverter((CarsAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    public static final TypeConvertedProperty<Long, Date> modifiedColumn =
            new TypeConvertedProperty<Long, Date>(
                    Cars.class
                    , "modified"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return getDateConverter((CarsAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    public static final Property<String> classesClassCodeColumn = new Property<String>(Cars.class, "classesClassCode");

    public static final Property<String> carCodeColumn = new Property<String>(Cars.class, "carCode");

    public static final Property<String> carNameColumn = new Property<String>(Cars.class, "carName");

    public static final Property<String> subClassColumn = new Property<String>(Cars.class, "subClass");

    public static final Property<String> thumbnailUrlColumn = new Property<String>(Cars.class, "thumbnailUrl");

    public static final Property<String> welcabTypesJsonColumn = new Property<String>(Cars.class, "welcabTypesJson");

    /**
     * Plain Boolean property with no converter. Writes store it as 1 or 0, and loadFromCursor
     * reads a missing or NULL value back as false.
     */
    public static final Property<Boolean> onlineReserveFlgColumn = new Property<Boolean>(Cars.class, "onlineReserveFlg");

    public static final TypeConvertedProperty<Long, Date> priorityRentStartColumn =
            new TypeConvertedProperty<Long, Date>(
                    Cars.class
                    , "priorityRentStart"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return getDateConverter((CarsAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    public static final TypeConvertedProperty<Long, Date> priorityRentEndColumn =
            new TypeConvertedProperty<Long, Date>(
                    Cars.class
                    , "priorityRentEnd"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return getDateConverter((CarsAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    /**
     * Nullable count. It is bound with bindNumberOrNull and read with a null default, so an
     * unknown value stays null through a round trip.
     */
    public static final Property<Integer> passengersColumn = new Property<Integer>(Cars.class, "passengers");

    public static final Property<String> carNameNoteColumn = new Property<String>(Cars.class, "carNameNote");

    public static final Property<Boolean> carListFlgColumn = new Property<Boolean>(Cars.class, "carListFlg");

    /**
     * Unlike onlineReserveFlg and carListFlg, this flag goes through the BooleanConverter, so
     * writes keep a null value as NULL instead of forcing 0.
     */
    public static final TypeConvertedProperty<Integer, Boolean> requestReserveFlgColumn =
            new TypeConvertedProperty<Integer, Boolean>(
                    Cars.class
                    , "requestReserveFlg"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return getBooleanConverter((CarsAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    public static final TypeConvertedProperty<Integer, Boolean> fourWDFeeDisusedFlgColumn =
            new TypeConvertedProperty<Integer, Boolean>(
                    Cars.class
                    , "fourWDFeeDisusedFlg"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return getBooleanConverter((CarsAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    /**
     * Column order here matches CREATION_SQL and the column list in getCompiledStatementQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {
            idColumn,
            createdColumn,
            modifiedColumn,
            classesClassCodeColumn,
            carCodeColumn,
            carNameColumn,
            subClassColumn,
            thumbnailUrlColumn,
            welcabTypesJsonColumn,
            onlineReserveFlgColumn,
            priorityRentStartColumn,
            priorityRentEndColumn,
            passengersColumn,
            carNameNoteColumn,
            carListFlgColumn,
            requestReserveFlgColumn,
            fourWDFeeDisusedFlgColumn
    };

    /**
     * Shared by all four date columns (created, modified, priorityRentStart, priorityRentEnd) for
     * both binding and cursor loading.
     */
    private final DateConverter dateConverter;

    /**
     * Shared by requestReserveFlg and fourWDFeeDisusedFlg only; the other two flags are written as
     * 1/0 literals.
     */
    private final BooleanConverter booleanConverter;

    /**
     * Both converters are looked up once, by value class, from the holder. If the holder has a
     * converter of another class registered for Date or Boolean, the casts throw when the adapter
     * is built.
     */
    public CarsAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
        booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    @Override
    public final Class<Cars> getModelClass() {
        return Cars.class;
    }

    @Override
    public final String getTableName() {
        // Returned already backtick-quoted, the same form used inside the SQL strings below.
        return "`cars`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final Cars newInstance() {
        return new Cars();
    }

    /**
     * Quoting first lets callers pass either a bare or a quoted name. For example "carCode"
     * becomes "`carCode`" and matches carCodeColumn. The match is case-sensitive, and any name not
     * in this table throws IllegalArgumentException.
     */
    @Override
    public final Property getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return idColumn;
            }
            case "`created`": {
                return createdColumn;
            }
            case "`modified`": {
                return modifiedColumn;
            }
            case "`classesClassCode`": {
                return classesClassCodeColumn;
            }
            case "`carCode`": {
                return carCodeColumn;
            }
            case "`carName`": {
                return carNameColumn;
            }
            case "`subClass`": {
                return subClassColumn;
            }
            case "`thumbnailUrl`": {
                return thumbnailUrlColumn;
            }
            case "`welcabTypesJson`": {
                return welcabTypesJsonColumn;
            }
            case "`onlineReserveFlg`": {
                return onlineReserveFlgColumn;
            }
            case "`priorityRentStart`": {
                return priorityRentStartColumn;
            }
            case "`priorityRentEnd`": {
                return priorityRentEndColumn;
            }
            case "`passengers`": {
                return passengersColumn;
            }
            case "`carNameNote`": {
                return carNameNoteColumn;
            }
            case "`carListFlg`": {
                return carListFlgColumn;
            }
            case "`requestReserveFlg`": {
                return requestReserveFlgColumn;
            }
            case "`fourWDFeeDisusedFlg`": {
                return fourWDFeeDisusedFlgColumn;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // Bare name, without backticks, unlike getTableName.
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        return CREATION_SQL;
    }

    /**
     * Pairs with getInsertStatementQuery, which has no `id` placeholder. DBFlow supplies the
     * offset, and with start 0 the values fill positions 1 to 16.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement stmt, Cars model, int start) {
        bindValues(stmt, model, start);
    }

    /**
     * Pairs with getCompiledStatementQuery, whose 17 placeholders start with `id`.
     */
    @Override
    public final void bindToStatement(DatabaseStatement stmt, Cars model) {
        bindIdAndValues(stmt, model);
    }

    /**
     * Pairs with getUpdateStatementQuery: 17 SET placeholders plus the WHERE id, 18 in all.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement stmt, Cars model) {
        bindUpdateValues(stmt, model);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement stmt, Cars model) {
        // The delete query has a single placeholder, the id, at position 1.
        bindId(stmt, model);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Cars model) {
        // Includes `id`. bindToInsertValues leaves it out so the database can assign it.
        putWithId(contentValues, model);
    }

    @Override
    public final ModelSaver<Cars> createSingleModelSaver() {
        // AutoIncrementModelSaver is DBFlow's saver for models with an autoincrement key. It
        // writes the generated row id back through updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Explicit-id insert with 17 placeholders. Its order must match bindIdAndValues: id at 1,
        // then columns 2 to 17.
        return "INSERT INTO `cars`(`id`,`created`,`modified`,`classesClassCode`,`carCode`,`carName`,`subClass`,`thumbnailUrl`,`welcabTypesJson`,`onlineReserveFlg`,`priorityRentStart`,`priorityRentEnd`,`passengers`,`carNameNote`,`carListFlg`,`requestReserveFlg`,`fourWDFeeDisusedFlg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `cars` SET `id`=?,`created`=?,`modified`=?,`classesClassCode`=?,`carCode`=?,`carName`=?,`subClass`=?,`thumbnailUrl`=?,`welcabTypesJson`=?,`onlineReserveFlg`=?,`priorityRentStart`=?,`priorityRentEnd`=?,`passengers`=?,`carNameNote`=?,`carListFlg`=?,`requestReserveFlg`=?,`fourWDFeeDisusedFlg`=? WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Insert without `id`, so SQLite assigns the key. It has 16 placeholders, filled by
        // bindValues with start 0.
        return "INSERT INTO `cars`(`created`,`modified`,`classesClassCode`,`carCode`,`carName`,`subClass`,`thumbnailUrl`,`welcabTypesJson`,`onlineReserveFlg`,`priorityRentStart`,`priorityRentEnd`,`passengers`,`carNameNote`,`carListFlg`,`requestReserveFlg`,`fourWDFeeDisusedFlg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Bound by bindId, so only the row whose id equals model.id is removed.
        return "DELETE FROM `cars` WHERE `id`=?";
    }

    @Override
    public final void updateAutoIncrement(Cars model, Number id) {
        // Narrows whatever Number the saver passes to long, for example a rowid returned from an
        // insert.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(Cars model) {
        // Hands back the model's current key. The saver and callers see whatever id the model
        // holds, including an id that has not been saved yet.
        return model.id;
    }

    /**
     * Same column set and conversions as bindValues, but into ContentValues, without `id`.
     */
    @Override
    public void bindToInsertValues(ContentValues values, Cars model) {
        putValues(values, model);
    }

    /**
     * Each column is located by name. A column that is absent from the projection (index -1) or
     * NULL falls back to a default instead of failing, so partial SELECTs still load. Dates and
     * converted booleans get the converter's value for null, plain flags get false, and strings
     * and passengers use the cursor's default helpers.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, Cars model) {
        // A missing or NULL id falls back to getLongOrDefault's default.
        model.id = cursor.getLongOrDefault("id");
        int index;
        index = cursor.getColumnIndex("created");
        if (index != -1 && !cursor.isNull(index)) {
            // Dates are read as longs, matching what bindValues stores via getDBValue, and not as
            // the TEXT type declared in CREATION_SQL.
            model.created = dateConverter.getModelValue(cursor.getLong(index));
        } else {
            model.created = dateConverter.getModelValue(null);
        }
        index = cursor.getColumnIndex("modified");
        if (index != -1 && !cursor.isNull(index)) {
            model.modified = dateConverter.getModelValue(cursor.getLong(index));
        } else {
            model.modified = dateConverter.getModelValue(null);
        }
        model.classesClassCode = cursor.getStringOrDefault("classesClassCode");
        model.carCode = cursor.getStringOrDefault("carCode");
        model.carName = cursor.getStringOrDefault("carName");
        model.subClass = cursor.getStringOrDefault("subClass");
        model.thumbnailUrl = cursor.getStringOrDefault("thumbnailUrl");
        model.welcabTypesJson = cursor.getStringOrDefault("welcabTypesJson");
        index = cursor.getColumnIndex("onlineReserveFlg");
        if (index != -1 && !cursor.isNull(index)) {
            // The flag is read as a primitive boolean from the stored 1/0 value.
            model.onlineReserveFlg = cursor.getBoolean(index);
        } else {
            model.onlineReserveFlg = false;
        }
        index = cursor.getColumnIndex("priorityRentStart");
        if (index != -1 && !cursor.isNull(index)) {
            model.priorityRentStart = dateConverter.getModelValue(cursor.getLong(index));
        } else {
            model.priorityRentStart = dateConverter.getModelValue(null);
        }
        index = cursor.getColumnIndex("priorityRentEnd");
        if (index != -1 && !cursor.isNull(index)) {
            model.priorityRentEnd = dateConverter.getModelValue(cursor.getLong(index));
        } else {
            model.priorityRentEnd = dateConverter.getModelValue(null);
        }
        // The explicit null default keeps an absent or NULL passenger count as null, not 0.
        model.passengers = cursor.getIntOrDefault("passengers", null);
        model.carNameNote = cursor.getStringOrDefault("carNameNote");
        index = cursor.getColumnIndex("carListFlg");
        if (index != -1 && !cursor.isNull(index)) {
            model.carListFlg = cursor.getBoolean(index);
        } else {
            model.carListFlg = false;
        }
        index = cursor.getColumnIndex("requestReserveFlg");
        if (index != -1 && !cursor.isNull(index)) {
            // The converter receives the stored integer. A NULL or missing column goes through
            // getModelValue(null) instead, so the converter decides the result for that case.
            model.requestReserveFlg = booleanConverter.getModelValue(cursor.getInt(index));
        } else {
            model.requestReserveFlg = booleanConverter.getModelValue(null);
        }
        index = cursor.getColumnIndex("fourWDFeeDisusedFlg");
        if (index != -1 && !cursor.isNull(index)) {
            model.fourWDFeeDisusedFlg = booleanConverter.getModelValue(cursor.getInt(index));
        } else {
            model.fourWDFeeDisusedFlg = booleanConverter.getModelValue(null);
        }
    }

    @Override
    public final boolean exists(Cars model, DatabaseWrapper wrapper) {
        // Uses existsInDb, so a model with a non-positive id is reported as absent without running
        // a query.
        return existsInDb(model, wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Cars model) {
        // The primary-key condition is the id alone. The same clause backs existsInDb.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idColumn.eq(model.id));
        return clause;
    }

    /**
     * Does the same as updateAutoIncrement; both narrow the Number to long.
     */
    public final void setAutoIncrementValue(Cars model, Number id) {
        model.id = id.longValue();
    }

    public final Number getAutoIncrementingValue(Cars model) {
        return model.id;
    }

    /**
     * Static access to an adapter instance's converter, for the TypeConverterGetter callbacks in
     * the static property initializers above.
     */
    static final DateConverter getDateConverter(CarsAdapter adapter) {

        return adapter.dateConverter;
    }

    /**
     * Boolean counterpart of getDateConverter, used by the requestReserveFlg and
     * fourWDFeeDisusedFlg getters.
     */
    static final BooleanConverter getBooleanConverter(CarsAdapter adapter) {

        return adapter.booleanConverter;
    }

    public final void bindId(DatabaseStatement statement, Cars model) {
        // Position 1 is the only placeholder in the delete query.
        statement.bindLong(1, model.id);
    }

    /**
     * Binds the 16 non-id columns at positions 1+start to 16+start. With start 1, created lands at
     * 2 and fourWDFeeDisusedFlg at 17. Null dates and null converted booleans are bound as NULL,
     * while onlineReserveFlg and carListFlg are always bound as 1 or 0.
     */
    public final void bindValues(DatabaseStatement statement, Cars model, int start) {
        statement.bindNumberOrNull(1 + start, model.created != null ? dateConverter.getDBValue(model.created) : null);
        statement.bindNumberOrNull(2 + start, model.modified != null ? dateConverter.getDBValue(model.modified) : null);
        statement.bindStringOrNull(3 + start, model.classesClassCode);
        statement.bindStringOrNull(4 + start, model.carCode);
        statement.bindStringOrNull(5 + start, model.carName);
        statement.bindStringOrNull(6 + start, model.subClass);
        statement.bindStringOrNull(7 + start, model.thumbnailUrl);
        statement.bindStringOrNull(8 + start, model.welcabTypesJson);
        // This branch never binds NULL for this column, whatever the cursor held.
        statement.bindLong(9 + start, model.onlineReserveFlg ? 1L : 0L);
        statement.bindNumberOrNull(10 + start, model.priorityRentStart != null ? dateConverter.getDBValue(model.priorityRentStart) : null);
        statement.bindNumberOrNull(11 + start, model.priorityRentEnd != null ? dateConverter.getDBValue(model.priorityRentEnd) : null);
        statement.bindNumberOrNull(12 + start, model.passengers);
        statement.bindStringOrNull(13 + start, model.carNameNote);
        statement.bindLong(14 + start, model.carListFlg ? 1L : 0L);
        statement.bindNumberOrNull(15 + start, model.requestReserveFlg != null ? booleanConverter.getDBValue(model.requestReserveFlg) : null);
        statement.bindNumberOrNull(16 + start, model.fourWDFeeDisusedFlg != null ? booleanConverter.getDBValue(model.fourWDFeeDisusedFlg) : null);
    }

    /**
     * The id goes first and the values are shifted by one, matching the 17-placeholder compiled
     * insert.
     */
    public final void bindIdAndValues(DatabaseStatement statement, Cars model) {
        statement.bindLong(1, model.id);
        bindValues(statement, model, 1);
    }

    /**
     * The id is bound at 1 for SET `id`=? and again at 18 for WHERE `id`=?. Because both hold the
     * same value, the row keeps its key. Positions 2 to 17 mirror bindValues with start 1.
     */
    public final void bindUpdateValues(DatabaseStatement statement, Cars model) {
        statement.bindLong(1, model.id);
        statement.bindNumberOrNull(2, model.created != null ? dateConverter.getDBValue(model.created) : null);
        statement.bindNumberOrNull(3, model.modified != null ? dateConverter.getDBValue(model.modified) : null);
        statement.bindStringOrNull(4, model.classesClassCode);
        statement.bindStringOrNull(5, model.carCode);
        statement.bindStringOrNull(6, model.carName);
        statement.bindStringOrNull(7, model.subClass);
        statement.bindStringOrNull(8, model.thumbnailUrl);
        statement.bindStringOrNull(9, model.welcabTypesJson);
        statement.bindLong(10, model.onlineReserveFlg ? 1L : 0L);
        statement.bindNumberOrNull(11, model.priorityRentStart != null ? dateConverter.getDBValue(model.priorityRentStart) : null);
        statement.bindNumberOrNull(12, model.priorityRentEnd != null ? dateConverter.getDBValue(model.priorityRentEnd) : null);
        statement.bindNumberOrNull(13, model.passengers);
        statement.bindStringOrNull(14, model.carNameNote);
        statement.bindLong(15, model.carListFlg ? 1L : 0L);
        statement.bindNumberOrNull(16, model.requestReserveFlg != null ? booleanConverter.getDBValue(model.requestReserveFlg) : null);
        statement.bindNumberOrNull(17, model.fourWDFeeDisusedFlg != null ? booleanConverter.getDBValue(model.fourWDFeeDisusedFlg) : null);
        statement.bindLong(18, model.id);
    }

    /**
     * A non-positive id short-circuits to false, so a fresh model (id 0) counts as new without a
     * query. Otherwise it runs a COUNT over rows matching the primary-key clause.
     */
    public final boolean existsInDb(Cars model, DatabaseWrapper wrapper) {
        return model.id > 0 &&
                SQLite.selectCountOf()
                        .from(Cars.class)
                        .where(getPrimaryConditionClause(model))
                        .hasData(wrapper);
    }

    /**
     * Keys are backtick-quoted column names. The conversions and null handling are the same as in
     * bindValues.
     */
    public final void putValues(ContentValues values, Cars model) {
        values.put("`created`", model.created != null ? dateConverter.getDBValue(model.created) : null);
        values.put("`modified`", model.modified != null ? dateConverter.getDBValue(model.modified) : null);
        values.put("`classesClassCode`", model.classesClassCode);
        values.put("`carCode`", model.carCode);
        values.put("`carName`", model.carName);
        values.put("`subClass`", model.subClass);
        values.put("`thumbnailUrl`", model.thumbnailUrl);
        values.put("`welcabTypesJson`", model.welcabTypesJson);
        values.put("`onlineReserveFlg`", model.onlineReserveFlg ? 1 : 0);
        values.put("`priorityRentStart`", model.priorityRentStart != null ? dateConverter.getDBValue(model.priorityRentStart) : null);
        values.put("`priorityRentEnd`", model.priorityRentEnd != null ? dateConverter.getDBValue(model.priorityRentEnd) : null);
        values.put("`passengers`", model.passengers);
        values.put("`carNameNote`", model.carNameNote);
        values.put("`carListFlg`", model.carListFlg ? 1 : 0);
        values.put("`requestReserveFlg`", model.requestReserveFlg != null ? booleanConverter.getDBValue(model.requestReserveFlg) : null);
        values.put("`fourWDFeeDisusedFlg`", model.fourWDFeeDisusedFlg != null ? booleanConverter.getDBValue(model.fourWDFeeDisusedFlg) : null);
    }

    public final void putWithId(ContentValues values, Cars model) {
        // Adds the id and then the same 16 values as putValues.
        values.put("`id`", model.id);
        putValues(values, model);
    }

    /**
     * Defines a non-unique index named "i_cars1" over carCode alone, for lookups by car code.
     */
    public static final IndexProperty<Cars> carCodeIndex = new IndexProperty<Cars>("i_cars1", false, Cars.class, carCodeColumn);

}
