/*
 * Maps TimestampedRecord objects to rows of the price_ranges table for DBFlow, converting between
 * the record's fields and SQL statements, content values and cursors. The textA, textB and textC
 * fields are stored in the labelId, labelName and priceListJson columns, while the created and
 * modified dates pass through a DateConverter taken from the database holder at construction. Each
 * Object-typed override casts its model to TimestampedRecord and delegates to a typed helper, so
 * the binding order in each helper must match the placeholder order of its query string. The id
 * column auto-increments, and the saver writes the generated key back through updateAutoIncrement.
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

public final class PriceRangeAdapter extends ModelAdapter {
    /**
     * Lists every column property in table column order; it is filled in the static block and
     * returned by getAllColumnProperties.
     */
    public static final IProperty[] allColumnProperties;

    public final static Property idProperty = new Property<>(TimestampedRecord.class, "id");
    // The date converter is looked up through the registered adapter instance
    public final static TypeConvertedProperty createdProperty = new TypeConvertedProperty(TimestampedRecord.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class modelClass) {
            // The getter runs when the property needs its converter, so the adapter for
            // TimestampedRecord must already be registered with FlowManager, and the cast requires
            // that adapter to be this class.
            return PriceRangeAdapter.getDateConverter((PriceRangeAdapter) FlowManager.getInstanceAdapter(modelClass));
        }
    });
    /**
     * Built the same way as createdProperty, so both date columns use the converter held by the
     * registered adapter.
     */
    public final static TypeConvertedProperty modifiedProperty = new TypeConvertedProperty(TimestampedRecord.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class modelClass) {
            return PriceRangeAdapter.getDateConverter((PriceRangeAdapter) FlowManager.getInstanceAdapter(modelClass));
        }
    });
    public final static Property labelIdProperty = new Property<>(TimestampedRecord.class, "labelId");
    public final static Property labelNameProperty = new Property<>(TimestampedRecord.class, "labelName");
    public final static Property priceListJsonProperty = new Property<>(TimestampedRecord.class, "priceListJson");

    /**
     * Shared by every date conversion in both directions: binding, content values and cursor
     * reads.
     */
    private final DateConverter dateConverter;

    static {
        allColumnProperties = new IProperty[]{idProperty,createdProperty,modifiedProperty,labelIdProperty,labelNameProperty,priceListJsonProperty };
    }

    public PriceRangeAdapter(DatabaseHolder holder, DatabaseDefinition definition) {
        super(definition);
        // The holder returns the converter registered for Date, and the cast requires it to be a
        // DateConverter.
        this.dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    }

    /**
     * Fills the six placeholders of getCompiledStatementQuery, with id first.
     */
    public final void bindAllColumnsToStatement(DatabaseStatement statement, TimestampedRecord record) {
        statement.bindLong(1, record.id);
        // An offset of 1 shifts the five data columns to positions 2 through 6, after the id.
        this.bindInsertColumns(statement, record, 1);
    }

    public final void bindIdToStatement(DatabaseStatement statement, TimestampedRecord record) {
        statement.bindLong(1, record.id);
    }

    /**
     * Binds the five non-id columns at positions offset+1 to offset+5; with offset 0 they fill
     * placeholders 1 to 5 of getInsertStatementQuery.
     */
    public final void bindInsertColumns(DatabaseStatement statement, TimestampedRecord record, int offset) {
        Date date = record.created;
        Long dbValue;
        // A null date binds SQL NULL, and the NOT NULL ON CONFLICT FAIL columns of the creation
        // query then reject the row.
        if(date != null) {
            DateConverter converter = this.dateConverter;
            dbValue = converter.getDBValue(date);
        } else {
            dbValue = null;
        }

        statement.bindNumberOrNull(offset + 1, dbValue);
        date = record.modified;
        if(date != null) {
            DateConverter converter = this.dateConverter;
            dbValue = converter.getDBValue(date);
        } else {
            dbValue = null;
        }

        statement.bindNumberOrNull(2 + offset, dbValue);
        statement.bindStringOrNull(3 + offset, record.textA);
        statement.bindStringOrNull(4 + offset, record.textB);
        statement.bindStringOrNull(5 + offset, record.textC);
    }

    /**
     * Fills the seven placeholders of getUpdateStatementQuery: id and the five data columns for
     * SET, then id again for the WHERE clause.
     */
    public final void bindUpdateColumns(DatabaseStatement statement, TimestampedRecord record) {
        statement.bindLong(1, record.id);
        Date date = record.created;
        Long dbValue;
        if(date != null) {
            DateConverter converter = this.dateConverter;
            dbValue = converter.getDBValue(date);
        } else {
            dbValue = null;
        }

        statement.bindNumberOrNull(2, dbValue);
        date = record.modified;
        if(date != null) {
            DateConverter converter = this.dateConverter;
            dbValue = converter.getDBValue(date);
        } else {
            dbValue = null;
        }

        statement.bindNumberOrNull(3, dbValue);
        statement.bindStringOrNull(4, record.textA);
        statement.bindStringOrNull(5, record.textB);
        statement.bindStringOrNull(6, record.textC);
        // The last placeholder is the WHERE `id`=? condition, so the update targets the row with
        // the record's own id.
        statement.bindLong(7, record.id);
    }

    @Override
    public final ModelSaver createSingleModelSaver() {
        // An auto-increment saver lets an insert leave id unbound and copy the generated key back
        // into the record.
        return new AutoIncrementModelSaver();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        // Returns the current in-memory id; this is 0 or another placeholder until an insert has
        // assigned a key.
        return this.idOf((TimestampedRecord)model);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Includes id, so it pairs with bindToStatement, which binds the id at position 1.
        return "INSERT INTO `price_ranges`(`id`,`created`,`modified`,`labelId`,`labelName`,`priceListJson`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `price_ranges`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `labelId` TEXT, `labelName` TEXT, `priceListJson` TEXT)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `price_ranges` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Omits id so SQLite assigns the next AUTOINCREMENT value; bindToInsertStatement fills
        // these five placeholders.
        return "INSERT INTO `price_ranges`(`created`,`modified`,`labelId`,`labelName`,`priceListJson`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final Class getModelClass() {
        return TimestampedRecord.class;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return this.buildIdCondition((TimestampedRecord)model);
    }

    @Override
    public final Property getProperty(String columnName) {
        // Quoting first lets both labelId and `labelId` match the backtick-quoted cases.
        String quotedName = QueryBuilder.quoteIfNeeded(columnName);
        switch(quotedName) {
            case "`labelName`":
                return labelNameProperty;
            case "`labelId`":
                return labelIdProperty;
            case "`created`":
                return createdProperty;
            case "`priceListJson`":
                return priceListJsonProperty;
            case "`modified`":
                return modifiedProperty;
            case "`id`":
                return idProperty;
            default:
                // Any name that is not one of the six columns fails here instead of returning
                // null.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    @Override
    public final String getTableName() {
        return "`price_ranges`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `price_ranges` SET `id`=?,`created`=?,`modified`=?,`labelId`=?,`labelName`=?,`priceListJson`=? WHERE `id`=?";
    }

    public final boolean hasRow(TimestampedRecord record, DatabaseWrapper wrapper) {
        // A record with an id of zero or less counts as absent without a query; otherwise it runs
        // a count query filtered on its id.
        return record.id > 0L && SQLite.selectCountOf(new IProperty[0]).from(TimestampedRecord.class).where(this.buildIdCondition(record)).hasData(wrapper);
    }

    public final OperatorGroup buildIdCondition(TimestampedRecord record) {
        OperatorGroup group = OperatorGroup.clause();
        // Builds a single equality clause on the primary key; it serves both the existence check
        // and getPrimaryConditionClause.
        return group.and(PriceRangeAdapter.idProperty.eq(Long.valueOf(record.id)));
    }

    public final void readRow(FlowCursor cursor, TimestampedRecord record) {
        record.id = cursor.getLongOrDefault("id");

        // getColumnIndex returns -1 when the cursor lacks the column, which the condition treats
        // the same as a NULL value.
        int columnIndex = cursor.getColumnIndex("created");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            DateConverter converter = this.dateConverter;
            record.created = converter.getModelValue(Long.valueOf(cursor.getLong(columnIndex)));
        } else {
            DateConverter converter = this.dateConverter;
            // A missing or NULL value still goes through the converter with null, so the field is
            // overwritten rather than keeping an earlier value.
            record.created = converter.getModelValue(null);
        }


        columnIndex = cursor.getColumnIndex("modified");
        if(columnIndex != -1 && !cursor.isNull(columnIndex)) {
            DateConverter converter = this.dateConverter;
            record.modified = converter.getModelValue(Long.valueOf(cursor.getLong(columnIndex)));
        } else {
            DateConverter converter = this.dateConverter;
            record.modified = converter.getModelValue(null);
        }


        // Reads the three text columns back into the record fields they were bound from.
        record.textA = cursor.getStringOrDefault("labelId");
        record.textB = cursor.getStringOrDefault("labelName");
        record.textC = cursor.getStringOrDefault("priceListJson");
    }

    @Override
    public final TimestampedRecord newInstance() {
        return new TimestampedRecord();
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        this.readRow(cursor, (TimestampedRecord)model);
    }

    public final void putColumnValues(ContentValues values, TimestampedRecord record) {
        Date date = record.created;
        Long dbValue;
        if(date != null) {
            DateConverter converter = this.dateConverter;
            dbValue = converter.getDBValue(date);
        } else {
            dbValue = null;
        }

        // Keys use the backtick-quoted column names, the same form as the query strings.
        values.put("`created`", dbValue);
        date = record.modified;
        if(date != null) {
            DateConverter converter = this.dateConverter;
            dbValue = converter.getDBValue(date);
        } else {
            dbValue = null;
        }

        values.put("`modified`", dbValue);
        values.put("`labelId`", record.textA);
        values.put("`labelName`", record.textB);
        values.put("`priceListJson`", record.textC);
    }

    public final void putIdAndColumnValues(ContentValues values, TimestampedRecord record) {
        // Adds the id for full-row content values; bindToInsertValues uses putColumnValues
        // directly and leaves it out.
        values.put("`id`", Long.valueOf(record.id));
        this.putColumnValues(values, record);
    }

    @Override
    public void bindToContentValues(ContentValues values, Object model) {
        this.putIdAndColumnValues(values, (TimestampedRecord)model);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Object model) {
        this.bindIdToStatement(statement, (TimestampedRecord)model);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model, int offset) {
        this.bindInsertColumns(statement, (TimestampedRecord)model, offset);
    }

    @Override
    public void bindToInsertValues(ContentValues values, Object model) {
        // Leaves id out so an insert through content values lets SQLite assign the key.
        this.putColumnValues(values, (TimestampedRecord)model);
    }

    @Override
    public void bindToStatement(DatabaseStatement statement, Object model) {
        this.bindAllColumnsToStatement(statement, (TimestampedRecord) model);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        this.bindUpdateColumns(statement, (TimestampedRecord)model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper wrapper) {
        return this.hasRow((TimestampedRecord)model, wrapper);
    }

    public final Number idOf(TimestampedRecord record) {
        return record.id;
    }

    public final void setAutoIncrementId(TimestampedRecord record, Number id) {
        // Narrows any Number, such as the inserted row id, to the record's long id.
        record.id = id.longValue();
    }

    @Override
    public void updateAutoIncrement(Object model, Number id) {
        this.setAutoIncrementId((TimestampedRecord)model, id);
    }

    static DateConverter getDateConverter(PriceRangeAdapter priceRangeAdapter)
    {
        // Reads the private converter from an adapter instance for the static property getters.
        return priceRangeAdapter.dateConverter;
    }
}
