/*
 * Maps RankedRecord objects to and from rows of the SQLite table areas for DBFlow, binding fields
 * into prepared statements and ContentValues on write and reading them back from a FlowCursor on
 * load. Dates in created and modified pass through a DateConverter taken from the DatabaseHolder
 * in the constructor. The static created and modified properties reach that same converter later,
 * through the adapter FlowManager has registered for RankedRecord. The id column is
 * auto-increment: plain inserts omit it, while compiled inserts, updates, deletes and existence
 * checks bind or compare it. Five model fields go to columns with other names, so every binding,
 * ContentValues and cursor method must keep the same pairing.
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

public final class AreaAdapter extends ModelAdapter<RankedRecord> {
    /**
     * A static property cannot hold the instance converter, so this getter looks up the adapter
     * FlowManager holds for the model class and borrows its converter. The cast requires that
     * adapter to be an AreaAdapter; any other adapter type throws ClassCastException.
     */
    public static final TypeConvertedProperty createdProperty = new TypeConvertedProperty<>(RankedRecord.class, "created", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                public TypeConverter getTypeConverter(Class modelClass) {
                    return AreaAdapter.getDateConverter((AreaAdapter)FlowManager.getInstanceAdapter(modelClass));
                }
            });
    /**
     * Every column in table order (id, created, modified, code, name, type, latitude, longitude),
     * assigned in the static block.
     */
    public static final IProperty[] allProperties;
    public static final TypeConvertedProperty modifiedProperty = new TypeConvertedProperty<>(RankedRecord.class, "modified", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                public TypeConverter getTypeConverter(Class modelClass) {
                    return AreaAdapter.getDateConverter((AreaAdapter)FlowManager.getInstanceAdapter(modelClass));
                }
            });
    public static final Property idProperty;
    public static final Property codeProperty;
    public static final Property nameProperty;
    public static final Property typeProperty;
    public static final Property latitudeProperty;
    public static final Property longitudeProperty;
    /**
     * Non-unique index named i_area1 over the code and type columns.
     */
    public static final IndexProperty codeTypeIndex;
    /**
     * Converter obtained from the DatabaseHolder and used for every Date read and write in this
     * adapter. The static created and modified properties also reach it through getDateConverter.
     */
    private final DateConverter dateConverter;


    /**
     * Full-row values including id. putColumnValues adds the other seven columns, using the same
     * field-to-column pairing.
     */
    public final void toContentValues(ContentValues contentValues, RankedRecord rankedRecord) {
        contentValues.put("`id`", Long.valueOf(rankedRecord.id));
        this.putColumnValues(contentValues, rankedRecord);
    }

    public void bindToContentValues(ContentValues contentValues, RankedRecord rankedRecord) {
        this.toContentValues(contentValues, rankedRecord);
    }

    /**
     * Binds id to the single placeholder of the delete query, WHERE id=?.
     */
    public final void bindPrimaryKey(DatabaseStatement databaseStatement, RankedRecord rankedRecord) {
        databaseStatement.bindLong(1, rankedRecord.id);
    }

    public void bindToDeleteStatement(DatabaseStatement databaseStatement, RankedRecord rankedRecord) {
        this.bindPrimaryKey(databaseStatement, rankedRecord);
    }

    public final ModelSaver<RankedRecord> createSingleModelSaver() {
        return new AutoIncrementModelSaver();
    }

    /**
     * Fills seven consecutive placeholders after offset start. With start 0 it fills 1 to 7 of the
     * insert query, which leaves id to the database; bindStatement passes 1 so that id can take
     * slot 1. A null date binds SQL NULL instead of calling the converter, and the created and
     * modified columns are NOT NULL ON CONFLICT FAIL, so that insert fails.
     */
    public final void bindInsertValues(DatabaseStatement databaseStatement, RankedRecord rankedRecord, int start) {
        databaseStatement.bindNumberOrNull(1 + start, rankedRecord.created != null?this.dateConverter.getDBValue(rankedRecord.created):null);
        databaseStatement.bindNumberOrNull(2 + start, rankedRecord.modified != null?this.dateConverter.getDBValue(rankedRecord.modified):null);
        databaseStatement.bindStringOrNull(3 + start, rankedRecord.label);
        databaseStatement.bindStringOrNull(4 + start, rankedRecord.description);
        databaseStatement.bindNumberOrNull(5 + start, rankedRecord.rank);
        databaseStatement.bindStringOrNull(6 + start, rankedRecord.code);
        databaseStatement.bindStringOrNull(7 + start, rankedRecord.remark);
    }

    public void bindToInsertStatement(DatabaseStatement databaseStatement, RankedRecord rankedRecord, int start) {
        this.bindInsertValues(databaseStatement, rankedRecord, start);
    }

    /**
     * Column keys are backtick-quoted. label goes to code, description to name, rank to type, code
     * to latitude and remark to longitude; readCursor reverses this exact pairing.
     */
    public final void putColumnValues(ContentValues contentValues, RankedRecord rankedRecord) {
        contentValues.put("`created`", rankedRecord.created != null?this.dateConverter.getDBValue(rankedRecord.created):null);
        contentValues.put("`modified`", rankedRecord.modified != null?this.dateConverter.getDBValue(rankedRecord.modified):null);
        contentValues.put("`code`", rankedRecord.label);
        contentValues.put("`name`", rankedRecord.description);
        contentValues.put("`type`", rankedRecord.rank);
        contentValues.put("`latitude`", rankedRecord.code);
        contentValues.put("`longitude`", rankedRecord.remark);
    }

    public void bindToInsertValues(ContentValues contentValues, RankedRecord rankedRecord) {
        this.putColumnValues(contentValues, rankedRecord);
    }

    /**
     * An id of zero or less returns false without a query, so a record that was never saved never
     * touches the database. Otherwise a count query filtered by getPrimaryCondition decides.
     */
    public final boolean existsInDb(RankedRecord rankedRecord, DatabaseWrapper databaseWrapper) {
        return rankedRecord.id > 0L && SQLite.selectCountOf(new IProperty[0]).from(RankedRecord.class).where(this.getPrimaryCondition(rankedRecord)).hasData(databaseWrapper);
    }

    public boolean exists(RankedRecord rankedRecord, DatabaseWrapper databaseWrapper) {
        return this.existsInDb(rankedRecord, databaseWrapper);
    }

    public final Number getId(RankedRecord rankedRecord) {
        return rankedRecord.id;
    }

    public Number getAutoIncrementingId(RankedRecord rankedRecord) {
        return this.getId(rankedRecord);
    }

    /**
     * Unquoted name of the key column that the database generates.
     */
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * Serves the compiled insert, which has eight placeholders: id goes at 1, then
     * bindInsertValues with start 1 fills positions 2 to 8.
     */
    public final void bindStatement(DatabaseStatement databaseStatement, RankedRecord rankedRecord) {
        databaseStatement.bindLong(1, rankedRecord.id);
        this.bindInsertValues(databaseStatement, rankedRecord, 1);
    }

    public void bindToStatement(DatabaseStatement databaseStatement, RankedRecord rankedRecord) {
        this.bindStatement(databaseStatement, rankedRecord);
    }

    /**
     * The update query has nine placeholders. id is bound at 1 for SET id=? and again at 9 for
     * WHERE id=?, so the row keeps its id. Positions 2 to 8 follow the same order as
     * bindInsertValues.
     */
    public final void bindUpdateValues(DatabaseStatement databaseStatement, RankedRecord rankedRecord) {
        databaseStatement.bindLong(1, rankedRecord.id);
        databaseStatement.bindNumberOrNull(2, rankedRecord.created != null?this.dateConverter.getDBValue(rankedRecord.created):null);
        databaseStatement.bindNumberOrNull(3, rankedRecord.modified != null?this.dateConverter.getDBValue(rankedRecord.modified):null);
        databaseStatement.bindStringOrNull(4, rankedRecord.label);
        databaseStatement.bindStringOrNull(5, rankedRecord.description);
        databaseStatement.bindNumberOrNull(6, rankedRecord.rank);
        databaseStatement.bindStringOrNull(7, rankedRecord.code);
        databaseStatement.bindStringOrNull(8, rankedRecord.remark);
        databaseStatement.bindLong(9, rankedRecord.id);
    }

    public void bindToUpdateStatement(DatabaseStatement databaseStatement, RankedRecord rankedRecord) {
        this.bindUpdateValues(databaseStatement, rankedRecord);
    }

    /**
     * Builds a one-condition group, id = record id. It serves as the WHERE clause for existsInDb
     * and for primary-key lookups.
     */
    public final OperatorGroup getPrimaryCondition(RankedRecord rankedRecord) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(Long.valueOf(rankedRecord.id)));
        return clause;
    }

    public OperatorGroup getPrimaryConditionClause(RankedRecord rankedRecord) {
        return this.getPrimaryCondition(rankedRecord);
    }

    /**
     * Fills an existing record from the cursor's current row. Date columns are looked up by index,
     * so a column absent from the result set (index -1) or holding NULL skips getLong and passes
     * null to the converter. The other columns use the OrDefault getters, and type is read as an
     * int with null as its default.
     */
    public final void readCursor(FlowCursor flowCursor, RankedRecord rankedRecord) {
        rankedRecord.id = flowCursor.getLongOrDefault("id");
        int index = flowCursor.getColumnIndex("created");
        if(index != -1 && !flowCursor.isNull(index)) {
            rankedRecord.created = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(index)));
        } else {
            rankedRecord.created = this.dateConverter.getModelValue((Long)null);
        }

        index = flowCursor.getColumnIndex("modified");
        if(index != -1 && !flowCursor.isNull(index)) {
            rankedRecord.modified = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(index)));
        } else {
            rankedRecord.modified = this.dateConverter.getModelValue((Long)null);
        }

        // Reverse of putColumnValues: the code column goes back into label, name into description,
        // latitude into code and longitude into remark.
        rankedRecord.label = flowCursor.getStringOrDefault("code");
        rankedRecord.description = flowCursor.getStringOrDefault("name");
        rankedRecord.rank = flowCursor.getIntOrDefault("type", null);
        rankedRecord.code = flowCursor.getStringOrDefault("latitude");
        rankedRecord.remark = flowCursor.getStringOrDefault("longitude");
    }

    public void loadFromCursor(FlowCursor flowCursor, RankedRecord rankedRecord) {
        this.readCursor(flowCursor, rankedRecord);
    }

    public final RankedRecord newInstance() {
        return new RankedRecord();
    }

    public final String getTableName() {
        return "`areas`";
    }

    /**
     * Writes a key back into the record. number must not be null, because longValue is called on
     * it.
     */
    public final void setId(RankedRecord rankedRecord, Number number) {
        rankedRecord.id = number.longValue();
    }

    public void updateAutoIncrement(RankedRecord rankedRecord, Number number) {
        this.setId(rankedRecord, number);
    }

    /**
     * Accepts a column name with or without backticks, because quoteIfNeeded normalizes it first:
     * both "name" and "`name`" return nameProperty. Any unknown name throws
     * IllegalArgumentException.
     */
    public final Property getProperty(String quoted) {
        quoted = QueryBuilder.quoteIfNeeded(quoted);
        switch(quoted) {
            case "`created`":
                return createdProperty;
            case "`modified`":
                return modifiedProperty;
            case "`id`":
                return idProperty;
            case "`code`":
                return codeProperty;
            case "`name`":
                return nameProperty;
            case "`type`":
                return typeProperty;
            case "`latitude`":
                return latitudeProperty;
            case "`longitude`":
                return longitudeProperty;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return allProperties;
    }

    /**
     * IF NOT EXISTS makes repeated creation a no-op. The two date columns reject NULL with ON
     * CONFLICT FAIL.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `areas`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `code` TEXT, `name` TEXT, `type` INTEGER, `latitude` TEXT, `longitude` TEXT)";
    }

    public final Class<RankedRecord> getModelClass() {
        return RankedRecord.class;
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `areas`(`created`,`modified`,`code`,`name`,`type`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `areas`(`id`,`created`,`modified`,`code`,`name`,`type`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `areas` SET `id`=?,`created`=?,`modified`=?,`code`=?,`name`=?,`type`=?,`latitude`=?,`longitude`=? WHERE `id`=?";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `areas` WHERE `id`=?";
    }

    /**
     * Package-level accessor that lets the static converter getters reach the private instance
     * converter.
     */
    static final DateConverter getDateConverter(AreaAdapter adapter) {
        return adapter.dateConverter;
    }

    /**
     * The cast assumes the holder registered a DateConverter for Date; a different converter type
     * throws ClassCastException here.
     */
    public AreaAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        this.dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    }

    static {
        // Static initializers run in textual order, so this block runs after the created and
        // modified field initializers above. Moving it earlier would put null entries into
        // allProperties.
        idProperty = new Property(RankedRecord.class, "id");
        codeProperty = new Property(RankedRecord.class, "code");
        nameProperty = new Property(RankedRecord.class, "name");
        typeProperty = new Property(RankedRecord.class, "type");
        latitudeProperty = new Property(RankedRecord.class, "latitude");
        longitudeProperty = new Property(RankedRecord.class, "longitude");
        allProperties = new IProperty[]{idProperty, createdProperty, modifiedProperty, codeProperty, nameProperty, typeProperty, latitudeProperty, longitudeProperty};
        codeTypeIndex = new IndexProperty("i_area1", false, RankedRecord.class, new IProperty[]{codeProperty, typeProperty});
    }
}
