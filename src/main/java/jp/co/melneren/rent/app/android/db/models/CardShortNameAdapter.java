/*
 * Maps CardShortName objects to rows of the SQLite table card_short_names for DBFlow, with columns
 * id, created, modified and name. Writes go through prepared-statement binders or ContentValues
 * and reads go through readCursor. Every path converts the two dates with the DateConverter
 * fetched from the DatabaseHolder at construction. The id is database-generated, so plain inserts
 * omit it while compiled inserts, updates, deletes and existence checks bind or compare it.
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

public final class CardShortNameAdapter extends ModelAdapter<CardShortName> {
    /**
     * Static properties have no adapter instance, so this getter finds the one FlowManager holds
     * for the model class and borrows its converter. The cast requires that instance to be a
     * CardShortNameAdapter.
     */
    public static final TypeConvertedProperty createdProperty = new TypeConvertedProperty<>(CardShortName.class, "created", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                public TypeConverter getTypeConverter(Class modelClass) {
                    return CardShortNameAdapter.getDateConverter((CardShortNameAdapter)FlowManager.getInstanceAdapter(modelClass));
                }
            });
    public static final TypeConvertedProperty modifiedProperty = new TypeConvertedProperty<>(CardShortName.class, "modified", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                public TypeConverter getTypeConverter(Class modelClass) {
                    return CardShortNameAdapter.getDateConverter((CardShortNameAdapter)FlowManager.getInstanceAdapter(modelClass));
                }
            });
    public static final Property idProperty;
    public static final Property nameProperty;
    /**
     * All four columns in table order (id, created, modified, name), assigned in the static block.
     */
    public static final IProperty[] allProperties;
    /**
     * The only source of Date conversion here, used on both the write and read paths.
     */
    private final DateConverter dateConverter;


    /**
     * Adds id on top of the three columns from putColumnValues.
     */
    public final void toContentValues(ContentValues contentValues, CardShortName cardShortName) {
        contentValues.put("`id`", Long.valueOf(cardShortName.id));
        this.putColumnValues(contentValues, cardShortName);
    }

    public void bindToContentValues(ContentValues contentValues, CardShortName cardShortName) {
        this.toContentValues(contentValues, cardShortName);
    }

    /**
     * Binds the single placeholder of the delete query, WHERE id=?.
     */
    public final void bindPrimaryKey(DatabaseStatement databaseStatement, CardShortName cardShortName) {
        databaseStatement.bindLong(1, cardShortName.id);
    }

    public void bindToDeleteStatement(DatabaseStatement databaseStatement, CardShortName cardShortName) {
        this.bindPrimaryKey(databaseStatement, cardShortName);
    }

    /**
     * Saver for a table whose key the database assigns, matching getAutoIncrementingColumnName.
     */
    public final ModelSaver<CardShortName> createSingleModelSaver() {
        return new AutoIncrementModelSaver();
    }

    /**
     * Binds three values starting at position start+1. start 0 fits the three-placeholder insert
     * without id, and start 1 fits the compiled insert after id. A null date binds NULL instead of
     * going through the converter, and the NOT NULL ON CONFLICT FAIL columns then reject it.
     */
    public final void bindInsertValues(DatabaseStatement databaseStatement, CardShortName cardShortName, int start) {
        databaseStatement.bindNumberOrNull(1 + start, cardShortName.created != null?this.dateConverter.getDBValue(cardShortName.created):null);
        databaseStatement.bindNumberOrNull(2 + start, cardShortName.modified != null?this.dateConverter.getDBValue(cardShortName.modified):null);
        databaseStatement.bindStringOrNull(3 + start, cardShortName.name);
    }

    public void bindToInsertStatement(DatabaseStatement databaseStatement, CardShortName cardShortName, int start) {
        this.bindInsertValues(databaseStatement, cardShortName, start);
    }

    public final void putColumnValues(ContentValues contentValues, CardShortName cardShortName) {
        contentValues.put("`created`", cardShortName.created != null?this.dateConverter.getDBValue(cardShortName.created):null);
        contentValues.put("`modified`", cardShortName.modified != null?this.dateConverter.getDBValue(cardShortName.modified):null);
        contentValues.put("`name`", cardShortName.name);
    }

    public void bindToInsertValues(ContentValues contentValues, CardShortName cardShortName) {
        this.putColumnValues(contentValues, cardShortName);
    }

    /**
     * Records with an id of 0 or below are reported as absent with no query. Otherwise a count
     * query filtered by getPrimaryCondition decides.
     */
    public final boolean existsInDb(CardShortName cardShortName, DatabaseWrapper databaseWrapper) {
        return cardShortName.id > 0L && SQLite.selectCountOf(new IProperty[0]).from(CardShortName.class).where(this.getPrimaryCondition(cardShortName)).hasData(databaseWrapper);
    }

    public boolean exists(CardShortName cardShortName, DatabaseWrapper databaseWrapper) {
        return this.existsInDb(cardShortName, databaseWrapper);
    }

    public final Number getId(CardShortName cardShortName) {
        return cardShortName.id;
    }

    public Number getAutoIncrementingId(CardShortName cardShortName) {
        return this.getId(cardShortName);
    }

    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    /**
     * Compiled insert: id at position 1, then created, modified and name at 2 to 4.
     */
    public final void bindStatement(DatabaseStatement databaseStatement, CardShortName cardShortName) {
        databaseStatement.bindLong(1, cardShortName.id);
        this.bindInsertValues(databaseStatement, cardShortName, 1);
    }

    public void bindToStatement(DatabaseStatement databaseStatement, CardShortName cardShortName) {
        this.bindStatement(databaseStatement, cardShortName);
    }

    /**
     * Five placeholders: id at 1 for SET and again at 5 for WHERE, so an update rewrites the row
     * under its current id.
     */
    public final void bindUpdateValues(DatabaseStatement databaseStatement, CardShortName cardShortName) {
        databaseStatement.bindLong(1, cardShortName.id);
        databaseStatement.bindNumberOrNull(2, cardShortName.created != null?this.dateConverter.getDBValue(cardShortName.created):null);
        databaseStatement.bindNumberOrNull(3, cardShortName.modified != null?this.dateConverter.getDBValue(cardShortName.modified):null);
        databaseStatement.bindStringOrNull(4, cardShortName.name);
        databaseStatement.bindLong(5, cardShortName.id);
    }

    public void bindToUpdateStatement(DatabaseStatement databaseStatement, CardShortName cardShortName) {
        this.bindUpdateValues(databaseStatement, cardShortName);
    }

    public final OperatorGroup getPrimaryCondition(CardShortName cardShortName) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(Long.valueOf(cardShortName.id)));
        return clause;
    }

    public OperatorGroup getPrimaryConditionClause(CardShortName cardShortName) {
        return this.getPrimaryCondition(cardShortName);
    }

    /**
     * Populates a given instance from the cursor row. For each date, index -1 means the column was
     * not selected; that case and a NULL value both hand null to the converter instead of reading
     * a long. name falls back through getStringOrDefault.
     */
    public final void readCursor(FlowCursor flowCursor, CardShortName cardShortName) {
        cardShortName.id = flowCursor.getLongOrDefault("id");
        int index = flowCursor.getColumnIndex("created");
        if(index != -1 && !flowCursor.isNull(index)) {
            cardShortName.created = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(index)));
        } else {
            cardShortName.created = this.dateConverter.getModelValue((Long)null);
        }

        index = flowCursor.getColumnIndex("modified");
        if(index != -1 && !flowCursor.isNull(index)) {
            cardShortName.modified = this.dateConverter.getModelValue(Long.valueOf(flowCursor.getLong(index)));
        } else {
            cardShortName.modified = this.dateConverter.getModelValue((Long)null);
        }

        cardShortName.name = flowCursor.getStringOrDefault("name");
    }

    public void loadFromCursor(FlowCursor flowCursor, CardShortName cardShortName) {
        this.readCursor(flowCursor, cardShortName);
    }

    public final CardShortName newInstance() {
        return new CardShortName();
    }

    public final String getTableName() {
        return "`card_short_names`";
    }

    /**
     * Stores a generated key as a long; a null number throws NullPointerException.
     */
    public final void setId(CardShortName cardShortName, Number number) {
        cardShortName.id = number.longValue();
    }

    public void updateAutoIncrement(CardShortName cardShortName, Number number) {
        this.setId(cardShortName, number);
    }

    /**
     * Normalizes with quoteIfNeeded first, so "id" and "`id`" both resolve to idProperty. Any
     * other name throws IllegalArgumentException.
     */
    public final Property getProperty(String quoted) {
        quoted = QueryBuilder.quoteIfNeeded(quoted);
        switch(quoted) {
            case "`id`":
                return idProperty;
            case "`created`":
                return createdProperty;
            case "`modified`":
                return modifiedProperty;
            case "`name`":
                return nameProperty;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table\'s column");
        }
    }

    public final IProperty[] getAllColumnProperties() {
        return allProperties;
    }

    /**
     * The dates are NOT NULL ON CONFLICT FAIL, so a record missing created or modified cannot be
     * inserted.
     */
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `card_short_names`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `name` TEXT)";
    }

    public final Class<CardShortName> getModelClass() {
        return CardShortName.class;
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `card_short_names`(`created`,`modified`,`name`) VALUES (?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `card_short_names`(`id`,`created`,`modified`,`name`) VALUES (?,?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `card_short_names` SET `id`=?,`created`=?,`modified`=?,`name`=? WHERE `id`=?";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `card_short_names` WHERE `id`=?";
    }

    /**
     * Gives the static converter getters access to the private converter field.
     */
    static final DateConverter getDateConverter(CardShortNameAdapter adapter) {
        return adapter.dateConverter;
    }

    /**
     * Casts the holder's converter for Date; a holder that supplies another converter type makes
     * construction throw ClassCastException.
     */
    public CardShortNameAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        this.dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    }

    static {
        // These assignments run after the created and modified initializers above, which keeps
        // allProperties free of null entries.
        idProperty = new Property(CardShortName.class, "id");
        nameProperty = new Property(CardShortName.class, "name");
        allProperties = new IProperty[]{idProperty, createdProperty, modifiedProperty, nameProperty};
    }
}
