/*
 * Maps Transits objects to rows of the SQLite table transits for DBFlow. It provides the column
 * properties, a non-unique index definition and the SQL text, binds fields to numbered statement
 * placeholders, and loads rows back from a cursor. A Date converter taken from the database holder
 * when the adapter is built serves the created and modified columns on both the write and read
 * paths, and the static properties reach it through the registered adapter instance. The id,
 * assigned by the database and written back via updateAutoIncrement, keys hasRow and the update
 * and delete statements. Each bind method's placeholder numbers must follow the column order of
 * its query string.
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

public final class TransitsAdapter extends ModelAdapter<Transits> {
  /**
   * Primary key; hasRow counts any id of 0 or below as not stored.
   */
  public static final Property<Long> id = new Property<Long>(Transits.class, "id");

  /**
   * Date column whose converter is looked up when first needed, since the converter is an instance
   * field of the adapter and not static.
   */
  public static final TypeConvertedProperty<Long, Date> created = new TypeConvertedProperty(Transits.class, "created", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      // Gets the adapter DBFlow registered for the model class and takes its converter through
      // getDateConverter.
      TransitsAdapter adapter = (TransitsAdapter) FlowManager.getInstanceAdapter(modelClass);
      return getDateConverter(adapter);
    }
  });

  /**
   * Same deferred converter lookup as created, for the modified column.
   */
  public static final TypeConvertedProperty<Long, Date> modified = new TypeConvertedProperty(Transits.class, "modified", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      TransitsAdapter adapter = (TransitsAdapter) FlowManager.getInstanceAdapter(modelClass);
      return getDateConverter(adapter);
    }
  });

  /**
   * The Java name differs from the column: this property addresses column categoryTypesId, and
   * getProperty and the bind methods use the column names.
   */
  public static final Property<String> name = new Property<String>(Transits.class, "categoryTypesId");

  /**
   * Addresses column transitId.
   */
  public static final Property<String> code = new Property<String>(Transits.class, "transitId");

  /**
   * Addresses column linesJson, a TEXT column.
   */
  public static final Property<String> mapJson = new Property<String>(Transits.class, "linesJson");

  /**
   * Order matches the columns of getCreationQuery and getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,created,modified,name,code,mapJson};

  /**
   * Defines a non-unique index named i_transits1 over the categoryTypesId column behind name; it
   * is not part of getCreationQuery.
   */
  public static final IndexProperty<Transits> transitsIndex1 = new IndexProperty<>("i_transits1", false, Transits.class, name);

  /**
   * Set once in the constructor and used by every date conversion here, including the static
   * property getters.
   */
  private final DateConverter dateConverter;

  public TransitsAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Asks the holder for the converter registered for Date; the cast throws ClassCastException if
    // it is not a DateConverter.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<Transits> getModelClass() {
    return Transits.class;
  }

  @Override
  public final String getTableName() {
    // Backticks included, so it can go into SQL as is.
    return "`transits`";
  }

  /**
   * Package-private static bridge giving the anonymous converter getters access to the private
   * converter of the adapter they are handed.
   */
  static DateConverter getDateConverter(TransitsAdapter adapter) {
    return adapter.dateConverter;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quotes the name when needed so "transitId" and "`transitId`" both match "`transitId`" and
    // yield code; unknown names throw IllegalArgumentException.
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
      case "`categoryTypesId`": {
        return name;
      }
      case "`transitId`": {
        return code;
      }
      case "`linesJson`": {
        return mapJson;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Adds id, then delegates to the insert mapping, keeping one mapping for both paths.
   */
  @Override
  public void bindToContentValues(ContentValues values, Transits model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public void bindToInsertValues(ContentValues values, Transits model) {
    {
      Date value = model.created;
      // A null Date is written as SQL null without calling the converter; created and modified are
      // NOT NULL ON CONFLICT FAIL, so leaving either unset makes the write fail.
      values.put("`created`", value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      Date value = model.modified;
      values.put("`modified`", value != null ? dateConverter.getDBValue(value) : null);
    }
    values.put("`categoryTypesId`", model.name);
    values.put("`transitId`", model.code);
    values.put("`linesJson`", model.mapJson);
  }

  /**
   * Targets the six placeholders of getCompiledStatementQuery: id at 1, and start 1 shifts the
   * rest so created is at 2 and mapJson at 6.
   */
  @Override
  public void bindToStatement(DatabaseStatement statement, Transits model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * start offsets every position; with start 0 the five placeholders of getInsertStatementQuery
   * get created at 1 up to mapJson at 5.
   */
  @Override
  public void bindToInsertStatement(DatabaseStatement statement, Transits model, int start) {
    bindInsertColumns(statement, model, start);
  }

  private void bindInsertColumns(DatabaseStatement statement, Transits model, int start) {
    int index = start;
    {
      Date value = model.created;
      // The converter's numeric value is bound, so dates are stored as numbers.
      statement.bindNumberOrNull(1 + index, value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      Date value = model.modified;
      statement.bindNumberOrNull(2 + index, value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      String value = model.name;
      statement.bindStringOrNull(3 + index, value);
    }
    {
      String value = model.code;
      statement.bindStringOrNull(4 + index, value);
    }
    {
      String value = model.mapJson;
      statement.bindStringOrNull(5 + index, value);
    }
  }

  /**
   * Binds seven placeholders for getUpdateStatementQuery: six SET values at 1 to 6 and model.id
   * again at 7 for the WHERE clause. With id 9: SET `id`=9 … WHERE `id`=9, so the key does not
   * change.
   */
  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, Transits model) {
    int start = 0;
    statement.bindLong(1 + start, model.id);
    {
      Date value = model.created;
      statement.bindNumberOrNull(2 + start, value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      Date value = model.modified;
      statement.bindNumberOrNull(3 + start, value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      String value = model.name;
      statement.bindStringOrNull(4 + start, value);
    }
    {
      String value = model.code;
      statement.bindStringOrNull(5 + start, value);
    }
    {
      String value = model.mapJson;
      statement.bindStringOrNull(6 + start, value);
    }
    statement.bindLong(7 + start, model.id);
  }

  /**
   * Single placeholder: the id in getDeleteStatementQuery's WHERE clause.
   */
  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, Transits model) {
    int start = 0;
    statement.bindLong(1 + start, model.id);
  }

  /**
   * Lets the auto-increment saver from createSingleModelSaver read the current id.
   */
  public final Number getAutoIncrementingId(Transits model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Stores the database-assigned id after an insert; a null id would throw here, since longValue
   * is called on it.
   */
  public final void updateAutoIncrement(Transits model, Number id) {
    model.id = id.longValue();
  }

  /**
   * Chooses the saver that deals with the database-assigned id on insert.
   */
  @Override
  public final ModelSaver<Transits> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS keeps an existing table as it is; ON CONFLICT FAIL aborts any statement
    // writing null into created or modified.
    return "CREATE TABLE IF NOT EXISTS `transits`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `categoryTypesId` TEXT, `transitId` TEXT, `linesJson` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is left out so SQLite assigns it; paired with bindToInsertStatement.
    return "INSERT INTO `transits`(`created`,`modified`,`categoryTypesId`,`transitId`,`linesJson`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // id is given explicitly; paired with bindToStatement.
    return "INSERT INTO `transits`(`id`,`created`,`modified`,`categoryTypesId`,`transitId`,`linesJson`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `transits` SET `id`=?,`created`=?,`modified`=?,`categoryTypesId`=?,`transitId`=?,`linesJson`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `transits` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Transits model) {
    // getLongOrDefault yields a default rather than throwing when id is absent or null.
    model.id = cursor.getLongOrDefault("id");
    {
      // getColumnIndex returns -1 if the cursor lacks the column; then, or when the value is SQL
      // null, the converter receives null instead of a long.
      int index = cursor.getColumnIndex("created");
      if (index != -1 && !cursor.isNull(index)) {
        model.created = dateConverter.getModelValue((cursor.getLong(index)));
      } else {
        model.created = dateConverter.getModelValue(null);
      }
    }
    {
      int index = cursor.getColumnIndex("modified");
      if (index != -1 && !cursor.isNull(index)) {
        model.modified = dateConverter.getModelValue((cursor.getLong(index)));
      } else {
        model.modified = dateConverter.getModelValue(null);
      }
    }
    // Absent or null text columns fall back to a default via getStringOrDefault.
    model.name = cursor.getStringOrDefault("categoryTypesId");
    model.code = cursor.getStringOrDefault("transitId");
    model.mapJson = cursor.getStringOrDefault("linesJson");
  }

  public final boolean hasRow(Transits model, DatabaseWrapper wrapper) {
    // A model with id 0 returns false at once because of the short-circuit; a positive id runs a
    // count query on the primary-key clause.
    return model.id > 0 && SQLite.selectCountOf().from(Transits.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Transits model) {
    // Builds the condition `id` = model.id that hasRow filters on.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Same answer as hasRow: a model exists only if it has a positive id and a matching row.
   */
  @Override
  public final boolean exists(Transits model, DatabaseWrapper wrapper) {
    return hasRow(model, wrapper);
  }

  /**
   * Empty instance that loadFromCursor then fills.
   */
  @Override
  public final Transits newInstance() {
    return new Transits();
  }
}
