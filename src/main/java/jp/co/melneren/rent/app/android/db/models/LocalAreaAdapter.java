/*
 * Maps LocalArea objects to rows of the `local_areas` table for DBFlow: an id, the created and
 * modified timestamps, and seven value columns. The static Property constants name the ten columns
 * for queries, and getProperty resolves a column name to one of them. Writes go through the bind
 * methods, which turn the two Date fields into database values with the DateConverter taken from
 * the database holder in the constructor. loadFromCursor applies that converter in reverse when
 * reading rows. SQLite generates the id: the plain insert leaves it out, and the auto-increment
 * saver stores the new id back via updateAutoIncrement.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class LocalAreaAdapter extends ModelAdapter<LocalArea> {
    /**
     * Set once in the constructor and used by every bind and load method, and by the CREATED and
     * MODIFIED converter getters below.
     */
    private final DateConverter dateConverter;

    public static final Property<Long> ID = new Property<>((Class<?>) LocalArea.class, "id");
    /**
     * Looks up the adapter FlowManager holds for LocalArea at the time of use and takes its date
     * converter, so the static property needs no adapter instance when it is initialised.
     */
    public static final TypeConvertedProperty<Long, Date> CREATED = new TypeConvertedProperty<>(LocalArea.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return LocalAreaAdapter.getDateConverter((LocalAreaAdapter) FlowManager.getInstanceAdapter(cls));
        }
    });
    public static final TypeConvertedProperty<Long, Date> MODIFIED = new TypeConvertedProperty<>(LocalArea.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return LocalAreaAdapter.getDateConverter((LocalAreaAdapter) FlowManager.getInstanceAdapter(cls));
        }
    });
    public static final Property<String> AREAS_CODE = new Property<>((Class<?>) LocalArea.class, "areasCode");
    /**
     * Integer column; a null type is stored as SQL NULL and read back as null.
     */
    public static final Property<Integer> TYPE = new Property<>((Class<?>) LocalArea.class, "type");
    public static final Property<String> CODE = new Property<>((Class<?>) LocalArea.class, "code");
    public static final Property<String> NAME = new Property<>((Class<?>) LocalArea.class, "name");
    public static final Property<String> LATITUDE = new Property<>((Class<?>) LocalArea.class, "latitude");
    public static final Property<String> LONGITUDE = new Property<>((Class<?>) LocalArea.class, "longitude");
    public static final Property<String> AIRPORT_PREF_CODE = new Property<>((Class<?>) LocalArea.class, "airportPrefCode");
    /**
     * Order matches the column list of the full insert and the SET clause of the update.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, CREATED, MODIFIED, AREAS_CODE, TYPE, CODE, NAME, LATITUDE, LONGITUDE, AIRPORT_PREF_CODE};

    public LocalAreaAdapter(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Fetches the holder's converter for Date and casts it to DateConverter; created and
        // modified depend on it.
        this.dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    // Lets the column converter getters reach the adapter's date converter.
    static DateConverter getDateConverter(LocalAreaAdapter localAreaAdapter) {
        return localAreaAdapter.dateConverter;
    }

    @Override
    public final String getTableName() {
        return "`local_areas`";
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final Number getAutoIncrementingId(LocalArea localArea) {
        return getIdNumber(localArea);
    }

    public final Number getIdNumber(LocalArea localArea) {
        return Long.valueOf(localArea.id);
    }

    public final void setId(LocalArea localArea, Number number) {
        localArea.id = number.longValue();
    }

    @Override
    public final Property getProperty(String str) {
        // Backtick-quotes the name first, so "code" and "`code`" both match. Matching is by exact
        // string, so different case or an unknown name reaches the default and throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`code`":
                return CODE;
            case "`name`":
                return NAME;
            case "`type`":
                return TYPE;
            case "`longitude`":
                return LONGITUDE;
            case "`airportPrefCode`":
                return AIRPORT_PREF_CODE;
            case "`id`":
                return ID;
            case "`created`":
                return CREATED;
            case "`modified`":
                return MODIFIED;
            case "`latitude`":
                return LATITUDE;
            case "`areasCode`":
                return AREAS_CODE;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(LocalArea localArea, Number number) {
        setId(localArea, number);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // All ten columns; bindToStatement fills positions 1 to 10.
        return "INSERT INTO `local_areas`(`id`,`created`,`modified`,`areasCode`,`type`,`code`,`name`,`latitude`,`longitude`,`airportPrefCode`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Nine columns without `id`, so SQLite assigns the id itself.
        return "INSERT INTO `local_areas`(`created`,`modified`,`areasCode`,`type`,`code`,`name`,`latitude`,`longitude`,`airportPrefCode`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Eleven placeholders: the ten columns, then the id again for the WHERE clause.
        return "UPDATE `local_areas` SET `id`=?,`created`=?,`modified`=?,`areasCode`=?,`type`=?,`code`=?,`name`=?,`latitude`=?,`longitude`=?,`airportPrefCode`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `local_areas` WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // created and modified are NOT NULL ON CONFLICT FAIL, so saving with either Date null
        // fails; all the other columns accept null.
        return "CREATE TABLE IF NOT EXISTS `local_areas`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `areasCode` TEXT, `type` INTEGER, `code` TEXT, `name` TEXT, `latitude` TEXT, `longitude` TEXT, `airportPrefCode` TEXT)";
    }

    @Override
    public final ModelSaver createSingleModelSaver() {
        // After an insert, this saver hands the generated row id to updateAutoIncrement.
        return new AutoIncrementModelSaver();
    }

    @Override
    public final Class getModelClass() {
        return LocalArea.class;
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, LocalArea localArea) {
        // The id takes position 1, and the offset of 1 then moves the other nine values to
        // positions 2 to 10.
        databaseStatement.bindLong(1, localArea.id);
        bindToInsertStatement(databaseStatement, localArea, 1);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, LocalArea localArea, int i) {
        Date date = localArea.created;
        // Positions run from i+1 to i+9: offset 0 gives 1 to 9 for the insert query, and offset 1
        // gives 2 to 10 after the id. A null Date binds NULL without calling the converter.
        databaseStatement.bindNumberOrNull(i + 1, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = localArea.modified;
        databaseStatement.bindNumberOrNull(i + 2, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        databaseStatement.bindStringOrNull(i + 3, localArea.areasCode);
        // bindNumberOrNull binds NULL for a null type instead of unboxing it.
        databaseStatement.bindNumberOrNull(i + 4, localArea.type);
        databaseStatement.bindStringOrNull(i + 5, localArea.code);
        databaseStatement.bindStringOrNull(i + 6, localArea.name);
        databaseStatement.bindStringOrNull(i + 7, localArea.latitude);
        databaseStatement.bindStringOrNull(i + 8, localArea.longitude);
        databaseStatement.bindStringOrNull(i + 9, localArea.airportPrefCode);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, LocalArea localArea) {
        databaseStatement.bindLong(1, localArea.id);
        Date date = localArea.created;
        databaseStatement.bindNumberOrNull(2, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = localArea.modified;
        databaseStatement.bindNumberOrNull(3, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        databaseStatement.bindStringOrNull(4, localArea.areasCode);
        databaseStatement.bindNumberOrNull(5, localArea.type);
        databaseStatement.bindStringOrNull(6, localArea.code);
        databaseStatement.bindStringOrNull(7, localArea.name);
        databaseStatement.bindStringOrNull(8, localArea.latitude);
        databaseStatement.bindStringOrNull(9, localArea.longitude);
        databaseStatement.bindStringOrNull(10, localArea.airportPrefCode);
        // Position 11 is the WHERE key. Because the same id also sets `id` at position 1, the row
        // keeps its id.
        databaseStatement.bindLong(11, localArea.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, LocalArea localArea) {
        databaseStatement.bindLong(1, localArea.id);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, LocalArea localArea) {
        Date date = localArea.created;
        // A null date becomes a null entry for its key instead of being left out.
        contentValues.put("`created`", date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = localArea.modified;
        contentValues.put("`modified`", date2 != null ? this.dateConverter.getDBValue(date2) : null);
        contentValues.put("`areasCode`", localArea.areasCode);
        contentValues.put("`type`", localArea.type);
        contentValues.put("`code`", localArea.code);
        contentValues.put("`name`", localArea.name);
        contentValues.put("`latitude`", localArea.latitude);
        contentValues.put("`longitude`", localArea.longitude);
        contentValues.put("`airportPrefCode`", localArea.airportPrefCode);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, LocalArea localArea) {
        // Adds `id` ahead of the nine insert columns.
        contentValues.put("`id`", Long.valueOf(localArea.id));
        bindToInsertValues(contentValues, localArea);
    }

    @Override
    public final boolean exists(LocalArea localArea, DatabaseWrapper databaseWrapper) {
        // Ids of 0 or less return false without a query; a positive id checks for a row with that
        // id.
        return localArea.id > 0L && SQLite.selectCountOf().from(LocalArea.class).where(getPrimaryConditionClause(localArea)).hasData(databaseWrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(LocalArea localArea) {
        OperatorGroup clause = OperatorGroup.clause();
        // The id is the only key column.
        clause.and(ID.eq(Long.valueOf(localArea.id)));
        return clause;
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, LocalArea localArea) {
        // Falls back to 0 when the column is absent or null, which exists() then treats as
        // unsaved.
        localArea.id = flowCursor.getLongOrDefault("id");
        int columnIndex = flowCursor.getColumnIndex("created");
        // Index -1 means the cursor lacks the column. In that case, and for SQL NULL, null goes to
        // the converter instead of a long.
        if (columnIndex != -1 && !flowCursor.isNull(columnIndex)) {
            localArea.created = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex)));
        } else {
            localArea.created = this.dateConverter.getModelValue(null);
        }
        int columnIndex2 = flowCursor.getColumnIndex("modified");
        if (columnIndex2 != -1 && !flowCursor.isNull(columnIndex2)) {
            localArea.modified = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex2)));
        } else {
            localArea.modified = this.dateConverter.getModelValue(null);
        }
        // The string columns use the cursor's default when absent or null.
        localArea.areasCode = flowCursor.getStringOrDefault("areasCode");
        // Passing null as the default keeps type null, not 0, when the column is absent or null.
        localArea.type = flowCursor.getIntOrDefault("type", null);
        localArea.code = flowCursor.getStringOrDefault("code");
        localArea.name = flowCursor.getStringOrDefault("name");
        localArea.latitude = flowCursor.getStringOrDefault("latitude");
        localArea.longitude = flowCursor.getStringOrDefault("longitude");
        localArea.airportPrefCode = flowCursor.getStringOrDefault("airportPrefCode");
    }

    @Override
    public final LocalArea newInstance() {
        // Empty instance for loadFromCursor to fill.
        return new LocalArea();
    }
}
