/*
 * DBFlow ModelAdapter that maps MessageMaster onto the `message` table. It supplies the SQL for
 * create, insert, update and delete, binds model fields to statement slots or ContentValues, and
 * fills models back from cursors. Dates pass through the DateConverter taken from the
 * DatabaseHolder: a Date becomes its Long form on write and turns back into a Date on read. The id
 * column is auto-increment, so the plain insert query omits it and AutoIncrementModelSaver hands
 * the generated key back through updateAutoIncrement. Slot positions in the bind methods must stay
 * in step with the column order of the query strings.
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

public final class MessageMasterAdapter extends ModelAdapter<MessageMaster> {
    public static final Property<Long> ID = new Property<Long>((Class<?>) MessageMaster.class, "id");

    /**
     * Date column properties fetch their converter lazily, by looking up this adapter in
     * FlowManager. The static field cannot reach the instance's dateConverter directly.
     */
    public static final TypeConvertedProperty<Long, Date> CREATED = new TypeConvertedProperty<Long, Date>((Class<?>) MessageMaster.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter<Long, Date> getTypeConverter(Class<?> modelClass) {
            return ((MessageMasterAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });

    public static final TypeConvertedProperty<Long, Date> MODIFIED = new TypeConvertedProperty<Long, Date>((Class<?>) MessageMaster.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter<Long, Date> getTypeConverter(Class<?> modelClass) {
            return ((MessageMasterAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });

    public static final Property<String> CREDIT_CARD_PAY_MSG = new Property<String>((Class<?>) MessageMaster.class, "creditCardPayMsg");

    public static final Property<String> MESSAGE_JSON = new Property<String>((Class<?>) MessageMaster.class, "messageJson");

    /**
     * Same order as the columns in the creation, compiled-insert and update queries.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, CREATED, MODIFIED, CREDIT_CARD_PAY_MSG, MESSAGE_JSON};

    /**
     * Shared by every bind and load method, so created and modified round-trip as Long values.
     */
    private final DateConverter dateConverter;

    public MessageMasterAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires the holder to register a DateConverter for Date; any other converter
        // class throws ClassCastException here.
        this.dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<MessageMaster> getModelClass() {
        return MessageMaster.class;
    }

    @Override
    public final String getTableName() {
        return "`message`";
    }

    @Override
    public final Property<?> getProperty(String columnName) {
        // Quoting first lets both id and `id` match a case. Any name outside the five columns
        // throws.
        String columnName2 = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName2) {
            case "`id`":
                return ID;
            case "`created`":
                return CREATED;
            case "`modified`":
                return MODIFIED;
            case "`creditCardPayMsg`":
                return CREDIT_CARD_PAY_MSG;
            case "`messageJson`":
                return MESSAGE_JSON;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public void updateAutoIncrement(MessageMaster model, Number id) {
        applyAutoIncrementId(model, id);
    }

    /**
     * Stores the generated key on the model, so later update, delete and exists calls address the
     * same row.
     */
    public final void applyAutoIncrementId(MessageMaster model, Number id) {
        model.id = id.longValue();
    }

    @Override
    public Number getAutoIncrementingId(MessageMaster model) {
        return getIdValue(model);
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final void bindAllToContentValues(ContentValues contentValues, MessageMaster model) {
        // This full form includes id, whereas bindToInsertValues uses putColumnValues alone and
        // leaves the key to the database.
        contentValues.put("`id`", Long.valueOf(model.id));
        putColumnValues(contentValues, model);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement stmt, MessageMaster model) {
        bindUpdateStatement(stmt, model);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, MessageMaster model) {
        bindAllToContentValues(contentValues, model);
    }

    @Override
    public void bindToInsertValues(ContentValues values, MessageMaster model) {
        putColumnValues(values, model);
    }

    @Override
    public final ModelSaver<MessageMaster> createSingleModelSaver() {
        // AutoIncrementModelSaver goes with the auto-increment id returned by
        // getAutoIncrementingColumnName.
        return new AutoIncrementModelSaver<>();
    }

    /**
     * start is the slot just before created. With start 0, created to messageJson fill slots 1–4
     * of the id-less insert query. bindIdAndColumns puts id in slot 1 and passes 1, giving slots
     * 2–5 of the compiled query.
     */
    public final void bindColumns(DatabaseStatement stmt, MessageMaster model, int start) {
        DateConverter dateConverter2 = this.dateConverter;
        Date date = model.created;
        // A null date binds SQL NULL. The table declares created and modified NOT NULL ON CONFLICT
        // FAIL, so such a row is rejected.
        stmt.bindNumberOrNull(start + 1, date != null ? dateConverter2.getDBValue(date) : null);
        DateConverter dateConverter3 = this.dateConverter;
        Date date2 = model.modified;
        stmt.bindNumberOrNull(start + 2, date2 != null ? dateConverter3.getDBValue(date2) : null);
        stmt.bindStringOrNull(start + 3, model.creditCardPayMsg);
        stmt.bindStringOrNull(start + 4, model.messageJson);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement stmt, MessageMaster model) {
        bindIdToDeleteStatement(stmt, model);
    }

    public final void bindIdToDeleteStatement(DatabaseStatement stmt, MessageMaster model) {
        stmt.bindLong(1, model.id);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement stmt, MessageMaster model, int start) {
        bindColumns(stmt, model, start);
    }

    public final void bindIdAndColumns(DatabaseStatement stmt, MessageMaster model) {
        stmt.bindLong(1, model.id);
        bindColumns(stmt, model, 1);
    }

    /**
     * Slots 1–5 set every column, including id. Slot 6 fills WHERE `id`=?, matching
     * getUpdateStatementQuery. Binding the same id twice leaves the key unchanged.
     */
    public final void bindUpdateStatement(DatabaseStatement stmt, MessageMaster model) {
        stmt.bindLong(1, model.id);
        DateConverter dateConverter2 = this.dateConverter;
        Date date = model.created;
        stmt.bindNumberOrNull(2, date != null ? dateConverter2.getDBValue(date) : null);
        DateConverter dateConverter3 = this.dateConverter;
        Date date2 = model.modified;
        stmt.bindNumberOrNull(3, date2 != null ? dateConverter3.getDBValue(date2) : null);
        stmt.bindStringOrNull(4, model.creditCardPayMsg);
        stmt.bindStringOrNull(5, model.messageJson);
        stmt.bindLong(6, model.id);
    }

    @Override
    public void bindToStatement(DatabaseStatement stmt, MessageMaster model) {
        bindIdAndColumns(stmt, model);
    }

    public final void putColumnValues(ContentValues values, MessageMaster model) {
        DateConverter dateConverter2 = this.dateConverter;
        Date date = model.created;
        values.put("`created`", date != null ? dateConverter2.getDBValue(date) : null);
        DateConverter dateConverter3 = this.dateConverter;
        Date date2 = model.modified;
        values.put("`modified`", date2 != null ? dateConverter3.getDBValue(date2) : null);
        values.put("`creditCardPayMsg`", model.creditCardPayMsg);
        values.put("`messageJson`", model.messageJson);
    }

    @Override
    public boolean exists(MessageMaster model, DatabaseWrapper wrapper) {
        return existsInDatabase(model, wrapper);
    }

    public final boolean existsInDatabase(MessageMaster model, DatabaseWrapper wrapper) {
        // An id of 0 or below is treated as not yet saved and skips the query. Otherwise a count
        // on the primary-key clause decides.
        if (model.id <= 0 || !SQLite.selectCountOf().from(MessageMaster.class).where(buildPrimaryClause(model)).hasData(wrapper)) {
            return false;
        }
        return true;
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, MessageMaster model) {
        loadColumnsFromCursor(cursor, model);
    }

    /**
     * A date column that is absent (index -1) or NULL is passed to the converter as null, so a
     * partial projection does not throw. The id and string columns are read through the OrDefault
     * getters, which also tolerate a missing column.
     */
    public final void loadColumnsFromCursor(FlowCursor cursor, MessageMaster model) {
        model.id = cursor.getLongOrDefault("id");
        int columnIndex = cursor.getColumnIndex("created");
        model.created = this.dateConverter.getModelValue((columnIndex == -1 || cursor.isNull(columnIndex)) ? null : Long.valueOf(cursor.getLong(columnIndex)));
        int columnIndex2 = cursor.getColumnIndex("modified");
        model.modified = this.dateConverter.getModelValue((columnIndex2 == -1 || cursor.isNull(columnIndex2)) ? null : Long.valueOf(cursor.getLong(columnIndex2)));
        model.creditCardPayMsg = cursor.getStringOrDefault("creditCardPayMsg");
        model.messageJson = cursor.getStringOrDefault("messageJson");
    }

    @Override
    public final String getCreationQuery() {
        // Created only if absent. The columns mirror ALL_COLUMN_PROPERTIES; id is the
        // auto-increment primary key.
        return "CREATE TABLE IF NOT EXISTS `message`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `creditCardPayMsg` TEXT, `messageJson` TEXT)";
    }

    public final Number getIdValue(MessageMaster model) {
        return model.id;
    }

    /**
     * Matches on id alone; used by both existsInDatabase and getPrimaryConditionClause.
     */
    public final OperatorGroup buildPrimaryClause(MessageMaster model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(Long.valueOf(model.id)));
        return clause;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(MessageMaster model) {
        return buildPrimaryClause(model);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // This query lists id first and is filled by bindToStatement through bindIdAndColumns.
        // getInsertStatementQuery omits id and is filled by bindToInsertStatement.
        return "INSERT INTO `message`(`id`,`created`,`modified`,`creditCardPayMsg`,`messageJson`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `message` SET `id`=?,`created`=?,`modified`=?,`creditCardPayMsg`=?,`messageJson`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Its single slot is bound by bindIdToDeleteStatement.
        return "DELETE FROM `message` WHERE `id`=?";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `message`(`created`,`modified`,`creditCardPayMsg`,`messageJson`) VALUES (?,?,?,?)";
    }

    @Override
    public final MessageMaster newInstance() {
        return new MessageMaster();
    }
}
