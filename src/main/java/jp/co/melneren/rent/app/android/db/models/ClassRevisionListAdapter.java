/*
 * Maps LegacyClassCode objects to rows of the class_revision_list SQLite table for DBFlow. The
 * library calls the Object-typed overrides, which cast the model and hand it to typed helpers that
 * bind statement parameters, fill ContentValues or read a cursor. Dates go through one
 * DateConverter, taken from the database holder in the constructor and also reached by the two
 * date properties. The integer id is auto-incremented: the plain insert leaves it out,
 * updateAutoIncrement writes a key back, and the existence check treats an id of zero or less as
 * not stored. The three code columns pair crosswise with the model's fields, and the write and
 * read paths all use the same pairing.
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

public final class ClassRevisionListAdapter extends ModelAdapter {
    /**
     * Plain column properties used in queries. idProperty builds the primary key clause, and
     * getProperty maps column names back to these constants.
     */
    public static final Property idProperty = new Property<>(LegacyClassCode.class, "id");

    /**
     * Date column whose converter is resolved when the getter is called. It asks FlowManager for
     * the adapter registered for the given class and reads its dateConverter, so queries on this
     * property convert Date values the same way the adapter's own bindings do. The cast requires
     * that registered adapter to be this class.
     */
    public static final TypeConvertedProperty createdProperty = new TypeConvertedProperty<>(LegacyClassCode.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class class_) {
            return ClassRevisionListAdapter.getDateConverter((ClassRevisionListAdapter) FlowManager.getInstanceAdapter(class_));
        }
    });

    /**
     * Same converter lookup as createdProperty, applied to the modified column.
     */
    public static final TypeConvertedProperty modifiedProperty = new TypeConvertedProperty<>(LegacyClassCode.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class class_) {
            return ClassRevisionListAdapter.getDateConverter((ClassRevisionListAdapter) FlowManager.getInstanceAdapter(class_));
        }
    });

    /**
     * This property addresses the oldClassCode column, which holds the model's newClassCode field.
     * The carCode column holds className, and the newClassCode column holds oldClassCode.
     */
    public static final Property oldClassCodeProperty = new Property<>(LegacyClassCode.class, "oldClassCode");

    public static final Property carCodeProperty = new Property<>(LegacyClassCode.class, "carCode");

    public static final Property newClassCodeProperty = new Property<>(LegacyClassCode.class, "newClassCode");

    /**
     * The order matches the table's column order in getCreationQuery and
     * getCompiledStatementQuery: id, created, modified, then the three code columns.
     */
    public static final IProperty[] allColumnProperties = {
        idProperty,
        createdProperty,
        modifiedProperty,
        oldClassCodeProperty,
        carCodeProperty,
        newClassCodeProperty
    };

    /**
     * Set once in the constructor. It is read by the binding and cursor methods here and, through
     * getDateConverter, by the two date properties.
     */
    private final DateConverter dateConverter;

    public ClassRevisionListAdapter(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // Uses whatever converter the holder registered for Date. A non-null converter of another
        // type makes this cast throw ClassCastException.
        this.dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    /**
     * Static accessor for the property converter getters above, which hold no adapter instance of
     * their own.
     */
    static DateConverter getDateConverter(ClassRevisionListAdapter adapter) {
        return adapter.dateConverter;
    }

    /**
     * Fills every column, including id. bindToInsertValues calls putColumnValues alone, so an
     * insert through ContentValues leaves id for SQLite to assign.
     */
    public final void putAllValues(ContentValues contentValues, LegacyClassCode classCode) {
        contentValues.put("`id`", Long.valueOf(classCode.id));
        putColumnValues(contentValues, classCode);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, Object object) {
        putAllValues(contentValues, (LegacyClassCode) object);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement databaseStatement, Object object) {
        bindIdForDelete(databaseStatement, (LegacyClassCode) object);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement databaseStatement, Object object, int n) {
        bindInsertColumns(databaseStatement, (LegacyClassCode) object, n);
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, Object object) {
        putColumnValues(contentValues, (LegacyClassCode) object);
    }

    @Override
    public void bindToStatement(DatabaseStatement databaseStatement, Object object) {
        bindAllColumns(databaseStatement, (LegacyClassCode) object);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement databaseStatement, Object object) {
        bindUpdateColumns(databaseStatement, (LegacyClassCode) object);
    }

    /**
     * Binds the only parameter of getDeleteStatementQuery, the id in its WHERE clause.
     */
    public final void bindIdForDelete(DatabaseStatement databaseStatement, LegacyClassCode classCode) {
        databaseStatement.bindLong(1, classCode.id);
    }

    /**
     * Pairs with getAutoIncrementingColumnName, getAutoIncrementingId and updateAutoIncrement,
     * which expose the id column and value as an auto-incremented key.
     */
    @Override
    public final ModelSaver createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    /**
     * Binds the five non-id columns at start+1 through start+5. With start 0 they fill parameters
     * 1 to 5 of getInsertStatementQuery. bindAllColumns binds id at 1 and passes start 1, so these
     * fill parameters 2 to 6 of getCompiledStatementQuery. A null date binds SQL NULL without
     * calling the converter.
     */
    public final void bindInsertColumns(DatabaseStatement databaseStatement, LegacyClassCode classCode, int start) {
        Date date = classCode.created;
        databaseStatement.bindNumberOrNull(
                start + 1, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = classCode.modified;
        databaseStatement.bindNumberOrNull(
                start + 2, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        // Parameter start+3 is the oldClassCode column, so it receives the newClassCode field. The
        // next two parameters follow the same crosswise pairing.
        databaseStatement.bindStringOrNull(start + 3, classCode.newClassCode);
        databaseStatement.bindStringOrNull(start + 4, classCode.className);
        databaseStatement.bindStringOrNull(start + 5, classCode.oldClassCode);
    }

    /**
     * Keys are backtick-quoted to match the table's quoted column names. id is left out so that
     * inserts get a generated key.
     */
    public final void putColumnValues(ContentValues contentValues, LegacyClassCode classCode) {
        Date date = classCode.created;
        contentValues.put("`created`", date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = classCode.modified;
        contentValues.put("`modified`", date2 != null ? this.dateConverter.getDBValue(date2) : null);
        // Uses the same crosswise pairing as bindInsertColumns and readCursorColumns. If one of
        // them changes without the others, the codes trade places on a save-and-load round trip.
        contentValues.put("`oldClassCode`", classCode.newClassCode);
        contentValues.put("`carCode`", classCode.className);
        contentValues.put("`newClassCode`", classCode.oldClassCode);
    }

    /**
     * Delegates to existsInDatabase, which answers false for an id of zero or less without
     * querying.
     */
    @Override
    public boolean exists(Object object, DatabaseWrapper databaseWrapper) {
        return existsInDatabase((LegacyClassCode) object, databaseWrapper);
    }

    /**
     * Fills all six parameters of getCompiledStatementQuery: id at 1, then the remaining columns
     * at 2 to 6.
     */
    public final void bindAllColumns(DatabaseStatement databaseStatement, LegacyClassCode classCode) {
        databaseStatement.bindLong(1, classCode.id);
        bindInsertColumns(databaseStatement, classCode, 1);
    }

    /**
     * Matches the seven parameters of getUpdateStatementQuery. Parameters 1 to 6 are the SET list,
     * starting with id, and 7 is the WHERE id. Both get the same value, so the row keeps its key.
     */
    public final void bindUpdateColumns(DatabaseStatement databaseStatement, LegacyClassCode classCode) {
        databaseStatement.bindLong(1, classCode.id);
        Date date = classCode.created;
        databaseStatement.bindNumberOrNull(2, date != null ? this.dateConverter.getDBValue(date) : null);
        Date date2 = classCode.modified;
        databaseStatement.bindNumberOrNull(3, date2 != null ? this.dateConverter.getDBValue(date2) : null);
        databaseStatement.bindStringOrNull(4, classCode.newClassCode);
        databaseStatement.bindStringOrNull(5, classCode.className);
        databaseStatement.bindStringOrNull(6, classCode.oldClassCode);
        databaseStatement.bindLong(7, classCode.id);
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return allColumnProperties;
    }

    /**
     * Names the AUTOINCREMENT primary key declared in getCreationQuery.
     */
    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public Number getAutoIncrementingId(Object object) {
        return getIdValue((LegacyClassCode) object);
    }

    /**
     * Six-parameter insert that includes id, bound by bindAllColumns.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `class_revision_list`(`id`,`created`,`modified`,`oldClassCode`,`carCode`,`newClassCode`) VALUES (?,?,?,?,?,?)";
    }

    /**
     * created and modified are NOT NULL with ON CONFLICT FAIL, so SQLite rejects a write that
     * binds a null date. The three code columns accept NULL.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `class_revision_list`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `oldClassCode` TEXT, `carCode` TEXT, `newClassCode` TEXT)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `class_revision_list` WHERE `id`=?";
    }

    /**
     * Leaves out id so that SQLite assigns the next AUTOINCREMENT value. Its five parameters are
     * bound by bindInsertColumns with start 0.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `class_revision_list`(`created`,`modified`,`oldClassCode`,`carCode`,`newClassCode`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final Class getModelClass() {
        return LegacyClassCode.class;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object object) {
        return buildPrimaryKeyClause((LegacyClassCode) object);
    }

    /**
     * quoteIfNeeded lets callers pass a name with or without backticks, so both id and `id` reach
     * the first case. Any name that is not one of these six columns, such as the field name
     * className, falls to the default and throws IllegalArgumentException.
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
            case "`oldClassCode`":
                return oldClassCodeProperty;
            case "`carCode`":
                return carCodeProperty;
            case "`newClassCode`":
                return newClassCodeProperty;
            default:
                throw new IllegalArgumentException(
                        "Invalid column name passed. Ensure you are calling the correct table's "
                                + "column");
        }
    }

    @Override
    public final String getTableName() {
        return "`class_revision_list`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `class_revision_list` SET `id`=?,`created`=?,`modified`=?,`oldClassCode`=?,`carCode`=?,`newClassCode`=? WHERE `id`=?";
    }

    /**
     * The && short-circuits on an id of zero or less, so no query runs for such a model. Otherwise
     * it counts the rows that match the id clause.
     */
    public final boolean existsInDatabase(LegacyClassCode classCode, DatabaseWrapper databaseWrapper) {
        return classCode.id > 0 && SQLite.selectCountOf().from(LegacyClassCode.class)
                .where(buildPrimaryKeyClause(classCode)).hasData(databaseWrapper);
    }

    public final Number getIdValue(LegacyClassCode classCode) {
        return classCode.id;
    }

    /**
     * A single condition, id equal to the model's id, shared by existsInDatabase and
     * getPrimaryConditionClause.
     */
    public final OperatorGroup buildPrimaryKeyClause(LegacyClassCode classCode) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(Long.valueOf(classCode.id)));
        return clause;
    }

    /**
     * Looks up columns by name, so it copes with any column order in the cursor. A date column
     * that is missing (index -1) or NULL passes null to the converter instead of reading a long.
     */
    public final void readCursorColumns(FlowCursor flowCursor, LegacyClassCode classCode) {
        classCode.id = flowCursor.getLongOrDefault("id");
        int columnIndex = flowCursor.getColumnIndex("created");
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) {
            classCode.created = this.dateConverter.getModelValue(null);
        } else {
            classCode.created =
                    this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex)));
        }
        int columnIndex2 = flowCursor.getColumnIndex("modified");
        if (columnIndex2 == -1 || flowCursor.isNull(columnIndex2)) {
            classCode.modified = this.dateConverter.getModelValue(null);
        } else {
            classCode.modified =
                    this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(columnIndex2)));
        }
        // Reads back with the same crosswise pairing used when writing. For example, the
        // oldClassCode column returns to newClassCode, so a saved and reloaded model keeps each
        // field's value.
        classCode.newClassCode = flowCursor.getStringOrDefault("oldClassCode");
        classCode.className = flowCursor.getStringOrDefault("carCode");
        classCode.oldClassCode = flowCursor.getStringOrDefault("newClassCode");
    }

    @Override
    public final LegacyClassCode newInstance() {
        return new LegacyClassCode();
    }

    @Override
    public void loadFromCursor(FlowCursor flowCursor, Object object) {
        readCursorColumns(flowCursor, (LegacyClassCode) object);
    }

    /**
     * Called through updateAutoIncrement with the key to store. longValue accepts any Number
     * subtype.
     */
    public final void setIdValue(LegacyClassCode classCode, Number number) {
        classCode.id = number.longValue();
    }

    @Override
    public void updateAutoIncrement(Object object, Number number) {
        setIdValue((LegacyClassCode) object, number);
    }
}
