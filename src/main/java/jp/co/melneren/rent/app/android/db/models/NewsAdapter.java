/*
 * Maps ClearableMaster objects to rows of the `news` table for DBFlow. The model's id, created and
 * modified fields go to columns of the same names, while its name and value fields are stored in
 * categoryCode and categoryName. Dates pass through one DateConverter, which the constructor takes
 * from the database holder and the static date properties reach through the registered adapter
 * instance. Inserts leave id out so SQLite assigns it, and the auto-increment saver writes the new
 * key back to the model. Updates, deletes and existence checks select the row by id, and
 * loadFromCursor reads rows back with the same column-to-field mapping.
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

/**
 * DBFlow adapter that reads and writes {@link ClearableMaster} rows of the `news` table.
 */
public final class NewsAdapter extends ModelAdapter<ClearableMaster> {

    /**
     * Model converters and adapters for this database are cached for speed.
     */
    private final DateConverter global_typeConverterDateConverter;

    /**
     * Caches the holder's converter for Date so every bind and load reuses one instance; the cast
     * assumes the holder registers a DateConverter for Date.
     */
    public NewsAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<ClearableMaster> getModelClass() {
        return ClearableMaster.class;
    }

    @Override
    public final String getTableName() {
        return "`news`";
    }

    public static final Property<Long> id = new Property<Long>(ClearableMaster.class, "id");

    /**
     * The getter finds the converter by asking FlowManager for the registered NewsAdapter, so
     * conversions through this property need that adapter instance to exist first.
     */
    public static final TypeConvertedProperty<Long, Date> created = new TypeConvertedProperty<Long, Date>(ClearableMaster.class, "created", true,
    new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            NewsAdapter adapter = (NewsAdapter) FlowManager.getInstanceAdapter(modelClass);
            return adapter.global_typeConverterDateConverter;
        }
    });

    /**
     * Resolves its converter the same way as created, through the registered adapter instance.
     */
    public static final TypeConvertedProperty<Long, Date> modified = new TypeConvertedProperty<Long, Date>(ClearableMaster.class, "modified", true,
    new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            NewsAdapter adapter = (NewsAdapter) FlowManager.getInstanceAdapter(modelClass);
            return adapter.global_typeConverterDateConverter;
        }
    });

    public static final Property<String> categoryCode = new Property<String>(ClearableMaster.class, "categoryCode");

    public static final Property<String> categoryName = new Property<String>(ClearableMaster.class, "categoryName");

    /**
     * Order follows the table's column order: id, created, modified, categoryCode, categoryName.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,created,modified,categoryCode,categoryName};

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        // id is assigned by SQLite, and created and modified reject NULL with FAIL, so saving a
        // model with a null date makes the statement fail.
        return "CREATE TABLE IF NOT EXISTS `news`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `categoryCode` TEXT, `categoryName` TEXT)";
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ClearableMaster model, int start) {
        // Binds the four non-id columns at start+1 to start+4 in the order of
        // getInsertStatementQuery; with start 0, created goes to 1 and categoryName to 4. A null
        // date is bound as NULL and never reaches the converter.
        Date date = model.created;
        statement.bindNumberOrNull(1 + start, date != null ? global_typeConverterDateConverter.getDBValue(date) : null);
        Date date1 = model.modified;
        statement.bindNumberOrNull(2 + start, date1 != null ? global_typeConverterDateConverter.getDBValue(date1) : null);
        statement.bindStringOrNull(3 + start, model.name);
        statement.bindStringOrNull(4 + start, model.value);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ClearableMaster model) {
        Date date = model.created;
        values.put("`created`", date != null ? global_typeConverterDateConverter.getDBValue(date) : null);
        Date date1 = model.modified;
        values.put("`modified`", date1 != null ? global_typeConverterDateConverter.getDBValue(date1) : null);
        // The model's name field is written to categoryCode and value to categoryName;
        // loadFromCursor reads them back the same way.
        values.put("`categoryCode`", model.name);
        values.put("`categoryName`", model.value);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, ClearableMaster model) {
        // Positions 1 to 5 follow getCompiledStatementQuery, which includes id, unlike the
        // four-column insert query.
        statement.bindLong(1 , model.id);
        Date date = model.created;
        statement.bindNumberOrNull(1 + 1, date != null ? global_typeConverterDateConverter.getDBValue(date) : null);
        Date date1 = model.modified;
        statement.bindNumberOrNull(1 + 2, date1 != null ? global_typeConverterDateConverter.getDBValue(date1) : null);
        statement.bindStringOrNull(1 + 3, model.name);
        statement.bindStringOrNull(1 + 4, model.value);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, ClearableMaster model) {
        // id is bound twice: position 1 fills id in the SET list and position 6 fills the WHERE
        // clause. The row is found by the model's current id and its id is written back unchanged.
        statement.bindLong(1 , model.id);
        Date date = model.created;
        statement.bindNumberOrNull(2 , date != null ? global_typeConverterDateConverter.getDBValue(date) : null);
        Date date1 = model.modified;
        statement.bindNumberOrNull(3 , date1 != null ? global_typeConverterDateConverter.getDBValue(date1) : null);
        statement.bindStringOrNull(4 , model.name);
        statement.bindStringOrNull(5 , model.value);
        statement.bindLong(6 , model.id);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, ClearableMaster model) {
        // Adds id first, then reuses the insert mapping for the other four columns so both stay in
        // step.
        contentValues.put("`id`", model.id);
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, ClearableMaster clearableMaster) {
        databaseStatement.bindLong(1, clearableMaster.id);
    }

    @Override
    public final ModelSaver<ClearableMaster> createSingleModelSaver() {
        // This saver runs the insert without id and then passes SQLite's new row id to
        // updateAutoIncrement.
        return new AutoIncrementModelSaver<ClearableMaster>();
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `news`(`id`,`created`,`modified`,`categoryCode`,`categoryName`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `news` SET `id`=?,`created`=?,`modified`=?,`categoryCode`=?,`categoryName`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `news` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `news`(`created`,`modified`,`categoryCode`,`categoryName`) VALUES (?,?,?,?)";
    }

    @Override
    public final void updateAutoIncrement(ClearableMaster model, Number id) {
        // Called with the new row id after an insert; an id of 42 becomes model.id = 42L.
        model.id =  id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(ClearableMaster model) {
        return model.id;
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(ClearableMaster model) {
        // A one-term clause on the primary key, which exists uses to look up the row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps a bare name in backticks, so "id" and "`id`" reach the same case;
        // any name outside the five columns throws.
        name = QueryBuilder.quoteIfNeeded(name);
        switch (name) {
            case "`id`": {
                return id;
            }
            case "`created`": {
                return created;
            }
            case "`modified`": {
                return modified;
            }
            case "`categoryCode`": {
                return categoryCode;
            }
            case "`categoryName`": {
                return categoryName;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final boolean exists(ClearableMaster model, DatabaseWrapper wrapper) {
        // An id of zero or less counts as unsaved and skips the COUNT query; otherwise the model
        // exists only if a row with that id is found.
        return model.id > 0L && SQLite.selectCountOf()
            .from(ClearableMaster.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, ClearableMaster model) {
        // Falls back to the cursor's default when the id column is missing or NULL.
        model.id = cursor.getLongOrDefault("id");
        int index_created = cursor.getColumnIndex("created");
        // A missing column (index -1) or a SQL NULL sends null to the converter instead of reading
        // the cell. This still assigns the field, so a reused model never keeps its previous date.
        if (index_created != -1 && !cursor.isNull(index_created)) {
            model.created = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_created));
        } else {
            model.created = global_typeConverterDateConverter.getModelValue(null);
        }
        int index_modified = cursor.getColumnIndex("modified");
        // Same missing-or-NULL handling as created.
        if (index_modified != -1 && !cursor.isNull(index_modified)) {
            model.modified = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_modified));
        } else {
            model.modified = global_typeConverterDateConverter.getModelValue(null);
        }
        // Reads back the column-to-field mapping used when binding: categoryCode into name,
        // categoryName into value.
        model.name = cursor.getStringOrDefault("categoryCode");
        model.value = cursor.getStringOrDefault("categoryName");
    }

    @Override
    public final ClearableMaster newInstance() {
        return new ClearableMaster();
    }
}
