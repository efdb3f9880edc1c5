/*
 * Maps each CodeRecord to a row of the `holidays` table for DBFlow, storing the record's value
 * field in the `holiday` column. The static Property constants name the columns for query
 * building, and getProperty resolves a column name to one of them. Writes go through the bind
 * methods, which turn created and modified into database values with the DateConverter taken from
 * the database holder at construction. loadFromCursor applies the converter in reverse when
 * reading rows. SQLite generates the id: the plain insert leaves `id` out, and the auto-increment
 * saver writes the new row id back through updateAutoIncrement.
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

public final class HolidayAdapter extends ModelAdapter<CodeRecord> {
    /**
     * Set once in the constructor and used by every bind and load method, and by the CREATED and
     * MODIFIED converter getters.
     */
    private final DateConverter dateConverter;

    public static final Property<Long> ID = new Property<>((Class<?>) CodeRecord.class, "id");
    /**
     * The getter looks up the adapter FlowManager holds for the model class at the time of use and
     * takes its converter, so the static property needs no adapter instance when it is
     * initialised.
     */
    public static final TypeConvertedProperty<Long, Date> CREATED = new TypeConvertedProperty<>(CodeRecord.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return HolidayAdapter.getDateConverter((HolidayAdapter) FlowManager.getInstanceAdapter(cls));
        }
    });
    public static final TypeConvertedProperty<Long, Date> MODIFIED = new TypeConvertedProperty<>(CodeRecord.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> cls) {
            return HolidayAdapter.getDateConverter((HolidayAdapter) FlowManager.getInstanceAdapter(cls));
        }
    });
    public static final Property<String> HOLIDAY = new Property<>((Class<?>) CodeRecord.class, "holiday");
    /**
     * Column order here matches the column list of the full insert query and the SET clause of the
     * update.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, CREATED, MODIFIED, HOLIDAY};

    public HolidayAdapter(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Takes the holder's converter registered for Date and casts it to DateConverter; both
        // timestamp columns depend on it.
        this.dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    // Lets the column converter getters reach the adapter's date converter.
    static DateConverter getDateConverter(HolidayAdapter holidayAdapter) {
        return holidayAdapter.dateConverter;
    }

    @Override
    public final String getTableName() {
        return "`holidays`";
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final Number getAutoIncrementingId(CodeRecord codeRecord) {
        return getIdNumber(codeRecord);
    }

    public final Number getIdNumber(CodeRecord codeRecord) {
        return Long.valueOf(codeRecord.id);
    }

    public final void setId(CodeRecord codeRecord, Number number) {
        codeRecord.id = number.longValue();
    }

    @Override
    public final Property getProperty(String str) {
        // Wraps the name in backticks unless it already has them, so "id" and "`id`" both select
        // ID. The switch compares exact strings, so a name with different case or a column of
        // another table throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`id`":
                return ID;
            case "`created`":
                return CREATED;
            case "`modified`":
                return MODIFIED;
            case "`holiday`":
                return HOLIDAY;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(CodeRecord codeRecord, Number number) {
        setId(codeRecord, number);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Full insert including `id`, filled by bindToStatement at positions 1 to 4.
        return "INSERT INTO `holidays`(`id`,`created`,`modified`,`holiday`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves out `id` so that SQLite assigns it through AUTOINCREMENT.
        return "INSERT INTO `holidays`(`created`,`modified`,`holiday`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Five placeholders: the four columns, then the id again for the WHERE clause, all filled
        // by bindToUpdateStatement.
        return "UPDATE `holidays` SET `id`=?,`created`=?,`modified`=?,`holiday`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `holidays` WHERE `id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // Saving with a null created or modified fails the statement because of NOT NULL ON
        // CONFLICT FAIL; only `holiday` accepts null.
        return "CREATE TABLE IF NOT EXISTS `holidays`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `holiday` TEXT)";
    }

    @Override
    public final ModelSaver createSingleModelSaver() {
        // After an insert, this saver passes the generated row id to updateAutoIncrement.
        return new AutoIncrementModelSaver();
    }

    @Override
    public final Class getModelClass() {
        return CodeRecord.class;
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, CodeRecord codeRecord) {
        // The id takes position 1, and the offset of 1 then shifts the other three values to
        // positions 2 to 4.
        databaseStatement.bindLong(1, codeRecord.id);
        bindToInsertStatement(databaseStatement, codeRecord, 1);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, CodeRecord codeRecord, int i) {
        Date date = codeRecord.created;
        // With offset i the values land at i+1 to i+3: offset 0 gives positions 1 to 3 for the
        // insert query, and offset 1 gives 2 to 4 after the id. A null Date binds SQL NULL without
        // calling the converter.
        databaseStatement.bindNumberOrNull(i + 1, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = codeRecord.modified;
        databaseStatement.bindNumberOrNull(i + 2, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        // The record's value field fills the `holiday` column.
        databaseStatement.bindStringOrNull(i + 3, codeRecord.value);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, CodeRecord codeRecord) {
        databaseStatement.bindLong(1, codeRecord.id);
        Date date = codeRecord.created;
        databaseStatement.bindNumberOrNull(2, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = codeRecord.modified;
        databaseStatement.bindNumberOrNull(3, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        databaseStatement.bindStringOrNull(4, codeRecord.value);
        // Binds the same id again as the WHERE key, so the update hits the row whose id equals the
        // record's current id and leaves `id` unchanged.
        databaseStatement.bindLong(5, codeRecord.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, CodeRecord codeRecord) {
        databaseStatement.bindLong(1, codeRecord.id);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, CodeRecord codeRecord) {
        Date date = codeRecord.created;
        // Keys are backtick-quoted column names, and a null date becomes a null entry instead of
        // being left out.
        contentValues.put("`created`", date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = codeRecord.modified;
        contentValues.put("`modified`", date2 != null ? this.dateConverter.getDBValue(date2) : null);
        contentValues.put("`holiday`", codeRecord.value);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, CodeRecord codeRecord) {
        // Puts `id` first, then the same three columns that bindToInsertValues adds.
        contentValues.put("`id`", Long.valueOf(codeRecord.id));
        bindToInsertValues(contentValues, codeRecord);
    }

    @Override
    public final boolean exists(CodeRecord codeRecord, DatabaseWrapper databaseWrapper) {
        // An id of 0 or less counts as never saved and returns false without a query. Any other id
        // checks for a row with that id.
        return codeRecord.id > 0L && SQLite.selectCountOf().from(CodeRecord.class).where(getPrimaryConditionClause(codeRecord)).hasData(databaseWrapper);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(CodeRecord codeRecord) {
        OperatorGroup clause = OperatorGroup.clause();
        // The id alone forms the primary key.
        clause.and(ID.eq(Long.valueOf(codeRecord.id)));
        return clause;
    }

    @Override
    public final void loadFromCursor(FlowCursor flowCursor, CodeRecord codeRecord) {
        // Falls back to 0 when the column is absent or null, which exists() then treats as
        // unsaved.
        codeRecord.id = flowCursor.getLongOrDefault("id");
        int columnIndex = flowCursor.getColumnIndex("created");
        // Index -1 means the cursor has no such column. In that case, and for SQL NULL, null goes
        // to the converter instead of a long.
        if (columnIndex != -1 && !flowCursor.isNull(columnIndex)) {
            codeRecord.created = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex)));
        } else {
            codeRecord.created = this.dateConverter.getModelValue(null);
        }
        int columnIndex2 = flowCursor.getColumnIndex("modified");
        if (columnIndex2 != -1 && !flowCursor.isNull(columnIndex2)) {
            codeRecord.modified = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex2)));
        } else {
            codeRecord.modified = this.dateConverter.getModelValue(null);
        }
        // Column `holiday` fills the record's value field; the cursor's default is used when the
        // column is absent or null.
        codeRecord.value = flowCursor.getStringOrDefault("holiday");
    }

    @Override
    public final CodeRecord newInstance() {
        // Empty record for loadFromCursor to fill.
        return new CodeRecord();
    }
}
