/*
 * Maps `Notice` objects to rows of the `notifications` SQLite table for DBFlow, which calls the
 * overridden hooks to build SQL, bind values and read rows back. Each public hook hands off to a
 * final helper that does the work. The bind helpers fill statement placeholders in the fixed
 * column order of the SQL strings at the end of the class, putNonIdValues fills ContentValues, and
 * readCursorIntoModel fills a model from a cursor. Date and Boolean fields pass through the two
 * converters taken from the DatabaseHolder in the constructor, which the static column properties
 * also reach through FlowManager. Rows are keyed by the auto-incremented `id`, which the primary
 * clause, the delete statement and the update statement all use.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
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

public final class NotificationAdapter extends ModelAdapter<Notice> {

    /**
     * Type converter used for retrieving and converting
     */
    private final BooleanConverter booleanConverter;

    /**
     * Type converter used for retrieving and converting
     */
    private final DateConverter dateConverter;

    /**
     * Column handles for building queries against this table. Each one names the SQL column, not
     * the Notice field that readCursorIntoModel fills from it.
     */
    public static final Property id = new Property(Notice.class, "id");

    /**
     * Date column whose converter is looked up lazily. When asked, the getter fetches the adapter
     * registered for the model class from FlowManager and returns that adapter's dateConverter, so
     * queries convert values with the same converter the binding code uses. The same pattern
     * repeats for each Date column below.
     */
    public static final TypeConvertedProperty created = new
    TypeConvertedProperty(Notice.class, "created", true,
                          new TypeConvertedProperty.TypeConverterGetter() {
                              @Override
                              public TypeConverter getTypeConverter(
                                  Class<?> modelClass) {
                                  // The cast holds only while FlowManager returns a
                                  // NotificationAdapter for Notice; any other adapter type throws
                                  // ClassCastException here.
                                  NotificationAdapter adapter =
                                      (NotificationAdapter)
                                      FlowManager
                                      .getInstanceAdapter(modelClass);
                                  return getDateConverter(adapter);
                              }
                          }
                         );

    public static final TypeConvertedProperty modified = new
    TypeConvertedProperty(Notice.class, "modified", true,
                          new TypeConvertedProperty.TypeConverterGetter() {
                              @Override
                              public TypeConverter getTypeConverter(
                                  Class<?> modelClass) {
                                  NotificationAdapter adapter =
                                      (NotificationAdapter)
                                      FlowManager
                                      .getInstanceAdapter(modelClass);
                                  return getDateConverter(adapter);
                              }
                          }
                         );

    public static final Property dataSeq = new Property(Notice.class, "dataSeq");

    public static final TypeConvertedProperty publishDate = new
    TypeConvertedProperty(Notice.class, "publishDate", true,
                          new TypeConvertedProperty.TypeConverterGetter() {
                              @Override
                              public TypeConverter getTypeConverter(
                                  Class<?> modelClass) {
                                  NotificationAdapter adapter =
                                      (NotificationAdapter)
                                      FlowManager
                                      .getInstanceAdapter(modelClass);
                                  return getDateConverter(adapter);
                              }
                          }
                         );

    public static final TypeConvertedProperty publishStartDateTime = new
    TypeConvertedProperty(Notice.class, "publishStartDateTime", true,
                          new TypeConvertedProperty.TypeConverterGetter() {
                              @Override
                              public TypeConverter getTypeConverter(
                                  Class<?> modelClass) {
                                  NotificationAdapter adapter =
                                      (NotificationAdapter)
                                      FlowManager
                                      .getInstanceAdapter(modelClass);
                                  return getDateConverter(adapter);
                              }
                          }
                         );

    public static final TypeConvertedProperty publishEndDateTime = new
    TypeConvertedProperty(Notice.class, "publishEndDateTime", true,
                          new TypeConvertedProperty.TypeConverterGetter() {
                              @Override
                              public TypeConverter getTypeConverter(
                                  Class<?> modelClass) {
                                  NotificationAdapter adapter =
                                      (NotificationAdapter)
                                      FlowManager
                                      .getInstanceAdapter(modelClass);
                                  return getDateConverter(adapter);
                              }
                          }
                         );

    public static final Property level =
        new Property(Notice.class, "level");

    /**
     * Stored as INTEGER, so its getter returns the adapter's booleanConverter instead of the date
     * converter.
     */
    public static final TypeConvertedProperty readFlg = new
    TypeConvertedProperty(Notice.class, "readFlg", true,
                          new TypeConvertedProperty.TypeConverterGetter() {
                              @Override
                              public TypeConverter getTypeConverter(
                                  Class<?> modelClass) {
                                  NotificationAdapter adapter =
                                      (NotificationAdapter)
                                      FlowManager
                                      .getInstanceAdapter(modelClass);
                                  return getBooleanConverter(adapter);
                              }
                          }
                         );

    public static final Property title =
        new Property(Notice.class, "title");

    public static final Property text =
        new Property(Notice.class, "text");

    public static final Property linkLabel =
        new Property(Notice.class, "linkLabel");

    public static final Property linkUrl =
        new Property(Notice.class, "linkUrl");

    /**
     * Listed in the same order as the columns in getCreationQuery and getCompiledStatementQuery,
     * starting with `id`.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, created,
                                                             modified, dataSeq, publishDate, publishStartDateTime,
                                                             publishEndDateTime, level, readFlg, title, text, linkLabel,
                                                             linkUrl
                                                            };

    /**
     * Unique index named uk_notifications1 over `dataSeq` alone, so no two rows may share a
     * non-null `dataSeq` value.
     */
    public static final IndexProperty uniqueIndex =
        new IndexProperty<Notice>("uk_notifications1", true,
                                  Notice.class, dataSeq
                                 );

    /**
     * The holder must have converters registered for Date and Boolean, and the casts assume they
     * are exactly DateConverter and BooleanConverter.
     */
    public NotificationAdapter(DatabaseHolder holder,
                               DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        dateConverter =
            (DateConverter) holder.getTypeConverterForClass(Date.class);
        booleanConverter =
            (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    /**
     * Package-level accessors for the static property getters, which run outside any instance and
     * must reach the converters through an adapter reference.
     */
    static BooleanConverter getBooleanConverter(NotificationAdapter adapter) {
        return adapter.booleanConverter;
    }

    static DateConverter getDateConverter(NotificationAdapter adapter) {
        return adapter.dateConverter;
    }

    @Override
    public final Class<Notice> getModelClass() {
        return Notice.class;
    }

    @Override
    public final String getTableName() {
        // Returned already backtick-quoted, matching the quoting in the SQL strings below.
        return "`notifications`";
    }

    @Override
    public final Property getProperty(String columnName) {
        // Quoting first lets callers pass either the quoted or the plain column name; both reach
        // the same case. A name that is not a column of this table, such as a Notice field name
        // like body, throws IllegalArgumentException.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
        case "`id`": {
            return id;
        }
        case "`created`": {
            return created;
        }
        case "`modified`": {
            return modified;
        }
        case "`dataSeq`": {
            return dataSeq;
        }
        case "`publishDate`": {
            return publishDate;
        }
        case "`publishStartDateTime`": {
            return publishStartDateTime;
        }
        case "`publishEndDateTime`": {
            return publishEndDateTime;
        }
        case "`level`": {
            return level;
        }
        case "`readFlg`": {
            return readFlg;
        }
        case "`title`": {
            return title;
        }
        case "`text`": {
            return text;
        }
        case "`linkLabel`": {
            return linkLabel;
        }
        case "`linkUrl`": {
            return linkUrl;
        }
        default: {
            throw new IllegalArgumentException("Invalid column name " +
                                               "passed. Ensure you are calling the correct table's column");
        }
        }
    }

    @Override
    public void updateAutoIncrement(Notice model, Number id) {
        // Called with the row id the database assigned on insert; the id is stored through
        // setAutoIncrementId.
        setAutoIncrementId(model, id);
    }

    @Override
    public Number getAutoIncrementingId(Notice model) {
        return getIdNumber(model);
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // Unquoted, unlike the column names used in ContentValues and in the SQL strings.
        return "id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Notice
                                      model, int start) {
        // start offsets every placeholder index. With start 0, the twelve values land on positions
        // 1 to 12 of getInsertStatementQuery.
        bindInsertStatementValues(statement, model, start);
    }

    @Override
    public void bindToStatement(DatabaseStatement statement, Notice model) {
        // Pairs with getCompiledStatementQuery, which lists `id` first and then the same twelve
        // columns.
        bindStatementWithId(statement, model);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Notice
                                      model) {
        bindUpdateStatementValues(statement, model);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Notice
                                      model) {
        bindIdToDeleteStatement(statement, model);
    }

    @Override
    public final ModelSaver<Notice> createSingleModelSaver() {
        // AutoIncrementModelSaver inserts without an id and writes the generated id back through
        // updateAutoIncrement.
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public void loadFromCursor(FlowCursor cursor,
                               Notice model) {
        readCursorIntoModel(cursor, model);
    }

    @Override
    public boolean exists(Notice model, DatabaseWrapper wrapper) {
        // Hands off to existsInDatabase, which skips the query when the id is 0 or below.
        return existsInDatabase(model, wrapper);
    }

    @Override
    public void bindToInsertValues(ContentValues values, Notice
                                   model) {
        // Leaves `id` out, so the database assigns it on insert.
        putNonIdValues(values, model);
    }

    @Override
    public void bindToContentValues(ContentValues values, Notice
                                    model) {
        // Includes `id`, for writes that must keep an existing key.
        bindToContentValuesWithId(values, model);
    }

    @Override
    public final Notice newInstance() {
        return new Notice();
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Notice model) {
        return getPrimaryClause(model);
    }

    /**
     * Columns and fields pair by position, not by name. `dataSeq` goes to title, `publishDate` to
     * startDate, `publishStartDateTime` to endDate, `publishEndDateTime` to expiryDate, `level` to
     * body, `readFlg` to pinned, `title` to url, `text` to imageUrl, `linkLabel` to author and
     * `linkUrl` to source. Only id, created and modified match by name. putNonIdValues and the
     * bind methods use the same pairing, so a change here must be made there too.
     */
    public final void readCursorIntoModel(FlowCursor cursor, Notice model) {
        // getLongOrDefault yields a default when the column is missing or null, so a partial
        // projection still produces a model.
        model.id = cursor.getLongOrDefault("id");
        // getColumnIndex returns -1 when the projection lacks the column. That case and SQL NULL
        // both pass null to the converter, and its result becomes the field value.
        int index_created = cursor.getColumnIndex("created");
        if (index_created != -1 && !cursor.isNull(index_created)) {
            // The value is stored as a long and wrapped in Long so DateConverter can turn it into
            // a Date.
            model.created =
                dateConverter.getModelValue(
                    Long.valueOf(cursor.getLong(index_created)));
        } else {
            model.created =
                dateConverter.getModelValue(null);
        }

        int index_modified = cursor.getColumnIndex("modified");
        if (index_modified != -1 && !cursor.isNull(index_modified)) {
            model.modified =
                dateConverter.getModelValue(
                    Long.valueOf(cursor.getLong(index_modified)));
        } else {
            model.modified =
                dateConverter.getModelValue(null);
        }

        model.title = cursor.getStringOrDefault("dataSeq");

        int index_startDate = cursor.getColumnIndex("publishDate");
        if (index_startDate != -1 && !cursor.isNull(index_startDate)) {
            model.startDate =
                dateConverter.getModelValue(
                    Long.valueOf(cursor.getLong(index_startDate)));
        } else {
            model.startDate =
                dateConverter.getModelValue(null);
        }

        int index_endDate = cursor.getColumnIndex("publishStartDateTime");
        if (index_endDate != -1 && !cursor.isNull(index_endDate)) {
            model.endDate =
                dateConverter.getModelValue(
                    Long.valueOf(cursor.getLong(index_endDate)));
        } else {
            model.endDate =
                dateConverter.getModelValue(null);
        }

        int index_expiryDate = cursor.getColumnIndex("publishEndDateTime");
        if (index_expiryDate != -1 && !cursor.isNull(index_expiryDate)) {
            model.expiryDate =
                dateConverter.getModelValue(
                    Long.valueOf(cursor.getLong(index_expiryDate)));
        } else {
            model.expiryDate =
                dateConverter.getModelValue(null);
        }

        model.body = cursor.getStringOrDefault("level");
        int index_pinned = cursor.getColumnIndex("readFlg");
        if (index_pinned != -1 && !cursor.isNull(index_pinned)) {
            // The value is stored as an int, which BooleanConverter maps back to a Boolean.
            model.pinned =
                booleanConverter.getModelValue(
                    Integer.valueOf(cursor.getInt(index_pinned)));
        } else {
            model.pinned =
                booleanConverter.getModelValue(null);
        }
        model.url = cursor.getStringOrDefault("title");
        model.imageUrl = cursor.getStringOrDefault("text");
        model.author = cursor.getStringOrDefault("linkLabel");
        model.source = cursor.getStringOrDefault("linkUrl");
    }

    public final Number getIdNumber(Notice model) {
        return model.id;
    }

    public final void setAutoIncrementId(Notice model, Number id) {
        // Throws NullPointerException if id is null; a fractional Number is truncated by
        // longValue.
        model.id = id.longValue();
    }

    public final void bindInsertStatementValues(DatabaseStatement statement,
                                                Notice model, int start) {
        // The null checks keep the converter from receiving null. A null field binds SQL NULL,
        // which the NOT NULL ON CONFLICT FAIL rule on `created` and `modified` rejects when the
        // statement runs.
        if (model.created != null) {
            statement.bindNumberOrNull(1 + start,
                                       dateConverter.getDBValue(model.created));
        } else {
            statement.bindNumberOrNull(1 + start, null);
        }
        if (model.modified != null) {
            statement.bindNumberOrNull(2 + start,
                                       dateConverter.getDBValue(model.modified));
        } else {
            statement.bindNumberOrNull(2 + start, null);
        }
        // Position 3 is the `dataSeq` column, filled from title under the same pairing as
        // readCursorIntoModel.
        statement.bindStringOrNull(3 + start, model.title);
        if (model.startDate != null) {
            statement.bindNumberOrNull(4 + start,
                                       dateConverter.getDBValue(model.startDate));
        } else {
            statement.bindNumberOrNull(4 + start, null);
        }
        if (model.endDate != null) {
            statement.bindNumberOrNull(5 + start,
                                       dateConverter.getDBValue(model.endDate));
        } else {
            statement.bindNumberOrNull(5 + start, null);
        }
        if (model.expiryDate != null) {
            statement.bindNumberOrNull(6 + start,
                                       dateConverter.getDBValue(model.expiryDate));
        } else {
            statement.bindNumberOrNull(6 + start, null);
        }
        statement.bindStringOrNull(7 + start, model.body);
        if (model.pinned != null) {
            statement.bindNumberOrNull(8 + start,
                                       booleanConverter.getDBValue(model.pinned));
        } else {
            statement.bindNumberOrNull(8 + start, null);
        }
        statement.bindStringOrNull(9 + start, model.url);
        statement.bindStringOrNull(10 + start, model.imageUrl);
        statement.bindStringOrNull(11 + start, model.author);
        statement.bindStringOrNull(12 + start, model.source);
    }

    public final void bindStatementWithId(DatabaseStatement statement, Notice
                                          model) {
        // The id takes position 1, and start 1 shifts the other values to positions 2 through 13.
        // That matches the thirteen placeholders of getCompiledStatementQuery.
        statement.bindLong(1, model.id);
        bindInsertStatementValues(statement, model, 1);
    }

    public final void bindUpdateStatementValues(DatabaseStatement statement,
                                                Notice model) {
        // Positions follow getUpdateStatementQuery: 1 is the SET `id`, 2 to 13 are the twelve data
        // columns and 14 is the WHERE `id`. The values are those of bindInsertStatementValues with
        // start 1, written out with fixed positions.
        statement.bindLong(1, model.id);
        if (model.created != null) {
            statement.bindNumberOrNull(2,
                                       dateConverter.getDBValue(model.created));
        } else {
            statement.bindNumberOrNull(2, null);
        }
        if (model.modified != null) {
            statement.bindNumberOrNull(3,
                                       dateConverter.getDBValue(model.modified));
        } else {
            statement.bindNumberOrNull(3, null);
        }
        statement.bindStringOrNull(4, model.title);
        if (model.startDate != null) {
            statement.bindNumberOrNull(5,
                                       dateConverter.getDBValue(model.startDate));
        } else {
            statement.bindNumberOrNull(5, null);
        }
        if (model.endDate != null) {
            statement.bindNumberOrNull(6,
                                       dateConverter.getDBValue(model.endDate));
        } else {
            statement.bindNumberOrNull(6, null);
        }
        if (model.expiryDate != null) {
            statement.bindNumberOrNull(7,
                                       dateConverter.getDBValue(model.expiryDate));
        } else {
            statement.bindNumberOrNull(7, null);
        }
        statement.bindStringOrNull(8, model.body);
        if (model.pinned != null) {
            statement.bindNumberOrNull(9,
                                       booleanConverter.getDBValue(model.pinned));
        } else {
            statement.bindNumberOrNull(9, null);
        }
        statement.bindStringOrNull(10, model.url);
        statement.bindStringOrNull(11, model.imageUrl);
        statement.bindStringOrNull(12, model.author);
        statement.bindStringOrNull(13, model.source);
        // Binds the WHERE key, so the model's current id selects the row to update and the SET
        // keeps that same id.
        statement.bindLong(14, model.id);
    }

    public final void bindIdToDeleteStatement(DatabaseStatement statement, Notice
                                              model) {
        // Fills the only placeholder of getDeleteStatementQuery.
        statement.bindLong(1, model.id);
    }

    public final boolean existsInDatabase(Notice model, DatabaseWrapper wrapper) {
        // An id of 0 or less counts as unsaved and returns false without a query. Otherwise a
        // count query filtered by getPrimaryClause decides. For example, id 0 returns false at
        // once, while id 7 returns true only if a row with `id` 7 is found.
        return ((model.id > 0) && SQLite.selectCountOf()
                .from(Notice.class)
                .where(getPrimaryClause(model))
                .hasData(wrapper)
               );
    }

    /**
     * Keys are backtick-quoted column names, and `id` is left out. String fields are put as they
     * are, even when null, while converted fields call putNull explicitly so the converter never
     * sees null.
     */
    public final void putNonIdValues(ContentValues values, Notice model) {
        if (model.created != null) {
            values.put("`created`", dateConverter.getDBValue(model.created));
        } else {
            values.putNull("`created`");
        }
        if (model.modified != null) {
            values.put("`modified`", dateConverter.getDBValue(model.modified));
        } else {
            values.putNull("`modified`");
        }
        values.put("`dataSeq`", model.title);
        if (model.startDate != null) {
            values.put("`publishDate`", dateConverter.getDBValue(model.startDate));
        } else {
            values.putNull("`publishDate`");
        }
        if (model.endDate != null) {
            values.put("`publishStartDateTime`", dateConverter.getDBValue(model.endDate));
        } else {
            values.putNull("`publishStartDateTime`");
        }
        if (model.expiryDate != null) {
            values.put("`publishEndDateTime`", dateConverter.getDBValue(model.expiryDate));
        } else {
            values.putNull("`publishEndDateTime`");
        }
        values.put("`level`", model.body);
        if (model.pinned != null) {
            values.put("`readFlg`", booleanConverter.getDBValue(model.pinned));
        } else {
            values.putNull("`readFlg`");
        }
        values.put("`title`", model.url);
        values.put("`text`", model.imageUrl);
        values.put("`linkLabel`", model.author);
        values.put("`linkUrl`", model.source);
    }

    public final void bindToContentValuesWithId(ContentValues values, Notice
                                                model) {
        // The id goes in first, then the same columns as putNonIdValues.
        values.put("`id`", model.id);
        putNonIdValues(values, model);
    }

    public final OperatorGroup getPrimaryClause(Notice model) {
        // A single condition, `id` equal to model.id, shared by existsInDatabase and
        // getPrimaryConditionClause.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // `created` and `modified` are NOT NULL with ON CONFLICT FAIL, so an insert or update that
        // leaves either one null fails. AUTOINCREMENT keeps SQLite from reusing the ids of deleted
        // rows.
        return "CREATE TABLE IF NOT EXISTS " +
        "`notifications`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "`created` TEXT NOT NULL ON CONFLICT FAIL, " +
        "`modified` TEXT NOT NULL ON CONFLICT FAIL, " +
        "`dataSeq` TEXT, `publishDate` TEXT, " +
        "`publishStartDateTime` TEXT, `publishEndDateTime` TEXT, " +
        "`level` TEXT, `readFlg` INTEGER, `title` TEXT, `text` TEXT, " +
        "`linkLabel` TEXT, `linkUrl` TEXT)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Omits `id`; the placeholder order matches bindInsertStatementValues with start 0.
        return "INSERT INTO " +
        "`notifications`(`created`,`modified`,`dataSeq`," +
        "`publishDate`,`publishStartDateTime`,`publishEndDateTime`," +
        "`level`,`readFlg`,`title`,`text`,`linkLabel`,`linkUrl`) " +
        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Lists `id` first, giving thirteen placeholders that bindStatementWithId fills.
        return "INSERT INTO " +
        "`notifications`(`id`,`created`,`modified`,`dataSeq`," +
        "`publishDate`,`publishStartDateTime`,`publishEndDateTime`," +
        "`level`,`readFlg`,`title`,`text`,`linkLabel`,`linkUrl`) " +
        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `notifications` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Fourteen placeholders: thirteen in SET, including `id`, and one in WHERE, all bound by
        // bindUpdateStatementValues.
        return "UPDATE `notifications` SET `id`=?,`created`=?," +
        "`modified`=?,`dataSeq`=?,`publishDate`=?," +
        "`publishStartDateTime`=?," +
        "`publishEndDateTime`=?,`level`=?,`readFlg`=?," +
        "`title`=?,`text`=?,`linkLabel`=?,`linkUrl`=? " +
        "WHERE `id`=?";
    }
}
