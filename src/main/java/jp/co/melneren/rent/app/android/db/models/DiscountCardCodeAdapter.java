/*
 * Maps DiscountCardCode objects to rows of the discount_card_codes SQLite table for DBFlow. The
 * library calls the Object-typed overrides, which cast the model and delegate to typed helpers
 * that bind statement parameters, fill ContentValues or load fields from a cursor. One
 * DateConverter, fetched from the database holder at construction, converts created and modified
 * both here and in the two date properties. id is an AUTOINCREMENT key: the plain insert omits it,
 * updateAutoIncrement stores a returned key, and the existence check counts an id of zero or less
 * as absent. The name, code and discountRate columns each map to the model field of the same name.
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

public final class DiscountCardCodeAdapter extends ModelAdapter {
    /**
     * Column properties for query building. idProperty forms the primary key clause, and
     * getProperty returns these constants by column name.
     */
    public static final Property idProperty = new Property<>(DiscountCardCode.class, "id");

    /**
     * Date column whose converter is found when DBFlow calls the getter. It fetches the adapter
     * FlowManager holds for the given class and returns that adapter's dateConverter, so filters
     * on this column convert dates like the adapter's own bindings. The cast requires that adapter
     * to be a DiscountCardCodeAdapter.
     */
    public static final TypeConvertedProperty createdProperty = new TypeConvertedProperty<>(DiscountCardCode.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class class_) {
            return DiscountCardCodeAdapter.getDateConverter((DiscountCardCodeAdapter) FlowManager.getInstanceAdapter(class_));
        }
    });

    /**
     * Same lookup as createdProperty, for the modified column.
     */
    public static final TypeConvertedProperty modifiedProperty = new TypeConvertedProperty<>(DiscountCardCode.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class class_) {
            return DiscountCardCodeAdapter.getDateConverter((DiscountCardCodeAdapter) FlowManager.getInstanceAdapter(class_));
        }
    });

    public static final Property nameProperty = new Property<>(DiscountCardCode.class, "name");

    public static final Property codeProperty = new Property<>(DiscountCardCode.class, "code");

    public static final Property discountRateProperty = new Property<>(DiscountCardCode.class, "discountRate");

    /**
     * Listed in table column order (id, created, modified, name, code, discountRate), matching
     * getCreationQuery and getCompiledStatementQuery.
     */
    public static final IProperty[] allColumnProperties = {
        idProperty,
        createdProperty,
        modifiedProperty,
        nameProperty,
        codeProperty,
        discountRateProperty
    };

    /**
     * Assigned once in the constructor. It is used by every binding and cursor method that handles
     * a date, and it is exposed to the static properties through getDateConverter.
     */
    private final DateConverter dateConverter;

    public DiscountCardCodeAdapter(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Takes the converter the holder registered for Date. If that converter is non-null and
        // not a DateConverter, this cast throws ClassCastException and the adapter cannot be
        // built.
        this.dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    /**
     * Static accessor for the property converter callbacks above, which have only a class, not an
     * adapter instance.
     */
    static DateConverter getDateConverter(DiscountCardCodeAdapter adapter) {
        return adapter.dateConverter;
    }

    /**
     * Writes id as well as the other five columns. The insert-values path uses putColumnValues
     * alone, so SQLite picks the key there.
     */
    public final void putAllValues(ContentValues contentValues, DiscountCardCode discountCardCode) {
        contentValues.put("`id`", Long.valueOf(discountCardCode.id));
        putColumnValues(contentValues, discountCardCode);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, Object object) {
        putAllValues(contentValues, (DiscountCardCode) object);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement databaseStatement, Object object) {
        bindIdForDelete(databaseStatement, (DiscountCardCode) object);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement databaseStatement, Object object, int n) {
        bindInsertColumns(databaseStatement, (DiscountCardCode) object, n);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object object) {
        putColumnValues(contentValues, (DiscountCardCode) object);
    }

    @Override
    public void bindToStatement(DatabaseStatement databaseStatement, Object object) {
        bindAllColumns(databaseStatement, (DiscountCardCode) object);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement databaseStatement, Object object) {
        bindUpdateColumns(databaseStatement, (DiscountCardCode) object);
    }

    /**
     * Fills the single parameter of getDeleteStatementQuery, the WHERE id.
     */
    public final void bindIdForDelete(DatabaseStatement databaseStatement, DiscountCardCode discountCardCode) {
        databaseStatement.bindLong(1, discountCardCode.id);
    }

    /**
     * Works with getAutoIncrementingColumnName, getAutoIncrementingId and updateAutoIncrement,
     * which expose id as the generated key.
     */
    @Override
    public final ModelSaver createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    /**
     * Places the five non-id values at start+1 through start+5. For getInsertStatementQuery, start
     * 0 gives parameters 1 to 5. bindAllColumns binds id at 1 first and passes start 1, which
     * gives parameters 2 to 6. A null date is bound as SQL NULL and never reaches the converter.
     */
    public final void bindInsertColumns(DatabaseStatement databaseStatement, DiscountCardCode discountCardCode, int start) {
        Date date = discountCardCode.created;
        databaseStatement.bindNumberOrNull(
                start + 1, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = discountCardCode.modified;
        databaseStatement.bindNumberOrNull(
                start + 2, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        // Parameters start+3 to start+5 follow the insert query's column order: name, code,
        // discountRate.
        databaseStatement.bindStringOrNull(start + 3, discountCardCode.name);
        databaseStatement.bindStringOrNull(start + 4, discountCardCode.code);
        databaseStatement.bindStringOrNull(start + 5, discountCardCode.discountRate);
    }

    /**
     * Keys carry backticks to match the quoted column names. id is omitted so that inserts through
     * ContentValues get a generated key.
     */
    public final void putColumnValues(ContentValues contentValues, DiscountCardCode discountCardCode) {
        Date date = discountCardCode.created;
        contentValues.put("`created`", date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = discountCardCode.modified;
        contentValues.put("`modified`", date2 != null ? this.dateConverter.getDBValue(date2) : null);
        contentValues.put("`name`", discountCardCode.name);
        contentValues.put("`code`", discountCardCode.code);
        contentValues.put("`discountRate`", discountCardCode.discountRate);
    }

    /**
     * Delegates to existsInDatabase, which returns false without a query when id is zero or less.
     */
    @Override
    public boolean exists(Object object, DatabaseWrapper databaseWrapper) {
        return existsInDatabase((DiscountCardCode) object, databaseWrapper);
    }

    /**
     * Binds the six parameters of getCompiledStatementQuery: id at position 1, then the other
     * columns at 2 to 6.
     */
    public final void bindAllColumns(DatabaseStatement databaseStatement, DiscountCardCode discountCardCode) {
        databaseStatement.bindLong(1, discountCardCode.id);
        bindInsertColumns(databaseStatement, discountCardCode, 1);
    }

    /**
     * Lines up with the seven placeholders of getUpdateStatementQuery. Positions 1 to 6 are the
     * SET list, beginning with id, and 7 is the WHERE id. Giving both the same id keeps the row's
     * key unchanged.
     */
    public final void bindUpdateColumns(DatabaseStatement databaseStatement, DiscountCardCode discountCardCode) {
        databaseStatement.bindLong(1, discountCardCode.id);
        Date date = discountCardCode.created;
        databaseStatement.bindNumberOrNull(2, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = discountCardCode.modified;
        databaseStatement.bindNumberOrNull(3, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        databaseStatement.bindStringOrNull(4, discountCardCode.name);
        databaseStatement.bindStringOrNull(5, discountCardCode.code);
        databaseStatement.bindStringOrNull(6, discountCardCode.discountRate);
        databaseStatement.bindLong(7, discountCardCode.id);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    /**
     * Names the AUTOINCREMENT primary key from getCreationQuery.
     */
    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public Number getAutoIncrementingId(Object object) {
        return getIdValue((DiscountCardCode) object);
    }

    /**
     * Insert that includes id, six parameters in all, bound by bindAllColumns.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `discount_card_codes`(`id`,`created`,`modified`,`name`,`code`,`discountRate`) VALUES (?,?,?,?,?,?)";
    }

    /**
     * created and modified are NOT NULL with ON CONFLICT FAIL, so SQLite refuses an insert or
     * update that binds either date as null. name, code and discountRate may be NULL.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `discount_card_codes`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `name` TEXT, `code` TEXT, `discountRate` TEXT)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `discount_card_codes` WHERE `id`=?";
    }

    /**
     * Omits id so that SQLite assigns the next AUTOINCREMENT value. The five parameters come from
     * bindInsertColumns with start 0.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `discount_card_codes`(`created`,`modified`,`name`,`code`,`discountRate`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final Class getModelClass() {
        return DiscountCardCode.class;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object object) {
        return buildPrimaryKeyClause((DiscountCardCode) object);
    }

    /**
     * quoteIfNeeded normalises the name, so name and `name` both match. Names that are not one of
     * these six columns, including another table's columns, reach the default and throw
     * IllegalArgumentException.
     */
    @Override
    public final Property getProperty(String str) {
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        switch (quoteIfNeeded) {
            case "`id`":
                return idProperty;
            case "`created`":
                return createdProperty;
            case "`modified`":
                return modifiedProperty;
            case "`name`":
                return nameProperty;
            case "`code`":
                return codeProperty;
            case "`discountRate`":
                return discountRateProperty;
            default:
                throw new IllegalArgumentException(
                        "Invalid column name passed. Ensure you are calling the correct table's "
                                + "column");
        }
    }

    @Override
    public final String getTableName() {
        return "`discount_card_codes`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `discount_card_codes` SET `id`=?,`created`=?,`modified`=?,`name`=?,`code`=?,`discountRate`=? WHERE `id`=?";
    }

    /**
     * An id of zero or less short-circuits to false without touching the database. Otherwise the
     * count query checks for a row with this id.
     */
    public final boolean existsInDatabase(DiscountCardCode discountCardCode, DatabaseWrapper databaseWrapper) {
        return discountCardCode.id > 0 && SQLite.selectCountOf().from(DiscountCardCode.class)
                .where(buildPrimaryKeyClause(discountCardCode)).hasData(databaseWrapper);
    }

    public final Number getIdValue(DiscountCardCode discountCardCode) {
        return discountCardCode.id;
    }

    /**
     * Builds the one-condition clause id = model id, used by existsInDatabase and
     * getPrimaryConditionClause.
     */
    public final OperatorGroup buildPrimaryKeyClause(DiscountCardCode discountCardCode) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(Long.valueOf(discountCardCode.id)));
        return clause;
    }

    /**
     * Finds each column by name, so it tolerates cursors with other column orders. When created or
     * modified is missing (index -1) or NULL, null goes to the converter instead of a stored long.
     */
    public final void readCursorColumns(FlowCursor flowCursor, DiscountCardCode discountCardCode) {
        discountCardCode.id = flowCursor.getLongOrDefault("id");
        int columnIndex = flowCursor.getColumnIndex("created");
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) {
            discountCardCode.created = this.dateConverter.getModelValue(null);
        } else {
            discountCardCode.created =
                    this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex)));
        }
        int columnIndex2 = flowCursor.getColumnIndex("modified");
        if (columnIndex2 == -1 || flowCursor.isNull(columnIndex2)) {
            discountCardCode.modified = this.dateConverter.getModelValue(null);
        } else {
            discountCardCode.modified =
                    this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex2)));
        }
        // Text columns are read straight into the fields of the same name.
        discountCardCode.name = flowCursor.getStringOrDefault("name");
        discountCardCode.code = flowCursor.getStringOrDefault("code");
        discountCardCode.discountRate = flowCursor.getStringOrDefault("discountRate");
    }

    @Override
    public final DiscountCardCode newInstance() {
        return new DiscountCardCode();
    }

    @Override
    public void loadFromCursor(FlowCursor flowCursor, Object object) {
        readCursorColumns(flowCursor, (DiscountCardCode) object);
    }

    /**
     * Receives the key through updateAutoIncrement. longValue converts whatever Number subtype is
     * supplied into the long id.
     */
    public final void setIdValue(DiscountCardCode discountCardCode, Number number) {
        discountCardCode.id = number.longValue();
    }

    @Override
    public void updateAutoIncrement(Object object, Number number) {
        setIdValue((DiscountCardCode) object, number);
    }
}
