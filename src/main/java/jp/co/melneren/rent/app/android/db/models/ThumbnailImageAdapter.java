/*
 * DBFlow ModelAdapter that maps TextRecord objects onto the `main_thumbnail_images` table.
 * TextRecord's label field is stored in the groupNo column and its description field in
 * thumbnailUrl; every bind, ContentValues and cursor method keeps that pairing. Dates pass through
 * the holder's DateConverter as Long values. The auto-increment id is left out of the plain insert
 * query and written back to the model through updateAutoIncrement by AutoIncrementModelSaver. Slot
 * numbers in the bind methods follow the column order of the query strings.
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

public final class ThumbnailImageAdapter extends ModelAdapter<TextRecord> {
    public static final Property<Long> ID = new Property<Long>((Class<?>) TextRecord.class, "id");

    /**
     * Date column properties resolve their converter lazily, by fetching this adapter from
     * FlowManager and reading its dateConverter field.
     */
    public static final TypeConvertedProperty<Long, Date> CREATED = new TypeConvertedProperty<Long, Date>((Class<?>) TextRecord.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter<Long, Date> getTypeConverter(Class<?> modelClass) {
            return ((ThumbnailImageAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });

    public static final TypeConvertedProperty<Long, Date> MODIFIED = new TypeConvertedProperty<Long, Date>((Class<?>) TextRecord.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter<Long, Date> getTypeConverter(Class<?> modelClass) {
            return ((ThumbnailImageAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });

    /**
     * Column groupNo; its value comes from and goes to TextRecord.label.
     */
    public static final Property<String> GROUP_NO = new Property<String>((Class<?>) TextRecord.class, "groupNo");

    /**
     * Column thumbnailUrl; its value comes from and goes to TextRecord.description.
     */
    public static final Property<String> THUMBNAIL_URL = new Property<String>((Class<?>) TextRecord.class, "thumbnailUrl");

    /**
     * Same order as the columns in the creation, compiled-insert and update queries.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {ID, CREATED, MODIFIED, GROUP_NO, THUMBNAIL_URL};

    private final DateConverter dateConverter;

    public ThumbnailImageAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast requires a DateConverter to be registered for Date; any other converter class
        // throws ClassCastException here.
        this.dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public void updateAutoIncrement(TextRecord model, Number id) {
        applyAutoIncrementId(model, id);
    }

    public final void applyAutoIncrementId(TextRecord model, Number id) {
        // Records the database-generated key, so later update, delete and exists calls target that
        // row.
        model.id = id.longValue();
    }

    @Override
    public Number getAutoIncrementingId(TextRecord model) {
        return getIdValue(model);
    }

    public final Number getIdValue(TextRecord model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    public final void bindAllToContentValues(ContentValues contentValues, TextRecord model) {
        // This form carries id as well; bindToInsertValues writes only the other columns, so the
        // database picks the key.
        contentValues.put("`id`", Long.valueOf(model.id));
        putColumnValues(contentValues, model);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement stmt, TextRecord model) {
        bindUpdateStatement(stmt, model);
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, TextRecord model) {
        bindAllToContentValues(contentValues, model);
    }

    @Override
    public void bindToInsertValues(ContentValues values, TextRecord model) {
        putColumnValues(values, model);
    }

    @Override
    public final ModelSaver<TextRecord> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    /**
     * start is the slot before created. With start 0, created, modified, label and description
     * fill slots 1–4 of the insert query. bindIdAndColumns passes 1 after binding id, giving slots
     * 2–5.
     */
    public final void bindColumns(DatabaseStatement stmt, TextRecord model, int start) {
        DateConverter dateConverter2 = this.dateConverter;
        Date date = model.created;
        // A null date binds SQL NULL. The table's NOT NULL ON CONFLICT FAIL on created and
        // modified rejects such a row.
        stmt.bindNumberOrNull(start + 1, date != null ? dateConverter2.getDBValue(date) : null);
        DateConverter dateConverter3 = this.dateConverter;
        Date date2 = model.modified;
        stmt.bindNumberOrNull(start + 2, date2 != null ? dateConverter3.getDBValue(date2) : null);
        // label is bound to the groupNo slot and description to the thumbnailUrl slot.
        stmt.bindStringOrNull(start + 3, model.label);
        stmt.bindStringOrNull(start + 4, model.description);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement stmt, TextRecord model) {
        bindIdToDeleteStatement(stmt, model);
    }

    public final void bindIdToDeleteStatement(DatabaseStatement stmt, TextRecord model) {
        stmt.bindLong(1, model.id);
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement stmt, TextRecord model, int start) {
        bindColumns(stmt, model, start);
    }

    public final void bindIdAndColumns(DatabaseStatement stmt, TextRecord model) {
        stmt.bindLong(1, model.id);
        bindColumns(stmt, model, 1);
    }

    public final void bindUpdateStatement(DatabaseStatement stmt, TextRecord model) {
        // Slots 1–5 set all columns, including id. Slot 6 is the WHERE `id`=? key, matching
        // getUpdateStatementQuery. Both slots take the same id, so the row keeps its key.
        stmt.bindLong(1, model.id);
        DateConverter dateConverter2 = this.dateConverter;
        Date date = model.created;
        stmt.bindNumberOrNull(2, date != null ? dateConverter2.getDBValue(date) : null);
        DateConverter dateConverter3 = this.dateConverter;
        Date date2 = model.modified;
        stmt.bindNumberOrNull(3, date2 != null ? dateConverter3.getDBValue(date2) : null);
        stmt.bindStringOrNull(4, model.label);
        stmt.bindStringOrNull(5, model.description);
        stmt.bindLong(6, model.id);
    }

    @Override
    public void bindToStatement(DatabaseStatement stmt, TextRecord model) {
        bindIdAndColumns(stmt, model);
    }

    public final void putColumnValues(ContentValues values, TextRecord model) {
        DateConverter dateConverter2 = this.dateConverter;
        Date date = model.created;
        values.put("`created`", date != null ? dateConverter2.getDBValue(date) : null);
        DateConverter dateConverter3 = this.dateConverter;
        Date date2 = model.modified;
        values.put("`modified`", date2 != null ? dateConverter3.getDBValue(date2) : null);
        // The column names differ from the model fields: label goes to groupNo and description to
        // thumbnailUrl.
        values.put("`groupNo`", model.label);
        values.put("`thumbnailUrl`", model.description);
    }

    @Override
    public boolean exists(TextRecord model, DatabaseWrapper wrapper) {
        return existsInDatabase(model, wrapper);
    }

    @Override
    public final Property<?> getProperty(String columnName) {
        // Backtick quoting lets plain and quoted names match alike. Names outside the five columns
        // throw IllegalArgumentException.
        String columnName2 = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName2) {
            case "`id`":
                return ID;
            case "`created`":
                return CREATED;
            case "`modified`":
                return MODIFIED;
            case "`groupNo`":
                return GROUP_NO;
            case "`thumbnailUrl`":
                return THUMBNAIL_URL;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final boolean existsInDatabase(TextRecord model, DatabaseWrapper wrapper) {
        // An id of 0 or below counts as unsaved without querying. A positive id is confirmed with
        // a count on the primary-key clause.
        if (model.id <= 0 || !SQLite.selectCountOf().from(TextRecord.class).where(buildPrimaryClause(model)).hasData(wrapper)) {
            return false;
        }
        return true;
    }

    @Override
    public final String getTableName() {
        return "`main_thumbnail_images`";
    }

    @Override
    public final Class<TextRecord> getModelClass() {
        return TextRecord.class;
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, TextRecord model) {
        loadColumnsFromCursor(cursor, model);
    }

    /**
     * A date column that is missing or NULL becomes null before conversion. The id and string
     * columns use the OrDefault getters, so partial projections load without throwing.
     */
    public final void loadColumnsFromCursor(FlowCursor cursor, TextRecord model) {
        model.id = cursor.getLongOrDefault("id");
        int columnIndex = cursor.getColumnIndex("created");
        model.created = this.dateConverter.getModelValue((columnIndex == -1 || cursor.isNull(columnIndex)) ? null : Long.valueOf(cursor.getLong(columnIndex)));
        int columnIndex2 = cursor.getColumnIndex("modified");
        model.modified = this.dateConverter.getModelValue((columnIndex2 == -1 || cursor.isNull(columnIndex2)) ? null : Long.valueOf(cursor.getLong(columnIndex2)));
        // Reversing the write mapping: groupNo fills label and thumbnailUrl fills description.
        model.label = cursor.getStringOrDefault("groupNo");
        model.description = cursor.getStringOrDefault("thumbnailUrl");
    }

    @Override
    public final String getCreationQuery() {
        // Created only if absent. Column order and names mirror ALL_COLUMN_PROPERTIES.
        return "CREATE TABLE IF NOT EXISTS `main_thumbnail_images`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `groupNo` TEXT, `thumbnailUrl` TEXT)";
    }

    /**
     * Matches on id alone; shared by existsInDatabase and getPrimaryConditionClause.
     */
    public final OperatorGroup buildPrimaryClause(TextRecord model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ID.eq(Long.valueOf(model.id)));
        return clause;
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(TextRecord model) {
        return buildPrimaryClause(model);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // This query includes id and is filled by bindIdAndColumns. The insert query below omits
        // id and is filled by bindColumns from bindToInsertStatement.
        return "INSERT INTO `main_thumbnail_images`(`id`,`created`,`modified`,`groupNo`,`thumbnailUrl`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `main_thumbnail_images` SET `id`=?,`created`=?,`modified`=?,`groupNo`=?,`thumbnailUrl`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Its one slot is bound by bindIdToDeleteStatement.
        return "DELETE FROM `main_thumbnail_images` WHERE `id`=?";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `main_thumbnail_images`(`created`,`modified`,`groupNo`,`thumbnailUrl`) VALUES (?,?,?,?)";
    }

    @Override
    public final TextRecord newInstance() {
        return new TextRecord();
    }
}
