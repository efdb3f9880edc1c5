/*
 * Maps TopGroups objects to rows of the SQLite table topGroups for DBFlow. It supplies the column
 * properties and SQL text, binds model fields to statement placeholders, and reads rows back from
 * a cursor. One Date converter, taken from the database holder at construction, serves the created
 * and modified properties, every bind path and cursor loading, turning each Date into a number and
 * back. Inserts go through AutoIncrementModelSaver, which reads and writes the id through
 * getAutoIncrementingId and updateAutoIncrement; hasRow and the update and delete statements also
 * key on that id. Placeholder numbers in each bind method must follow the column order of the
 * matching query string.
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

public final class TopGroupsAdapter extends ModelAdapter<TopGroups> {
  /**
   * Primary key column; hasRow treats an id of 0 or less as a model that has not been stored.
   */
  public static final Property<Long> id = new Property<Long>(TopGroups.class, "id");

  /**
   * Date column whose converter is looked up when first needed, not at class load, because the
   * converter lives on the adapter instance rather than in a static field.
   */
  public static final TypeConvertedProperty<Long, Date> created = new TypeConvertedProperty(TopGroups.class, "created", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      // Gets the adapter instance DBFlow registered for the model class and borrows its converter
      // through getDateConverter.
      TopGroupsAdapter adapter = (TopGroupsAdapter) FlowManager.getInstanceAdapter(modelClass);
      return getDateConverter(adapter);
    }
  });

  /**
   * Same lazy converter lookup as created, for the modified column.
   */
  public static final TypeConvertedProperty<Long, Date> modified = new TypeConvertedProperty(TopGroups.class, "modified", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      TopGroupsAdapter adapter = (TopGroupsAdapter) FlowManager.getInstanceAdapter(modelClass);
      return getDateConverter(adapter);
    }
  });

  /**
   * The Java name differs from the column: this property addresses column topGroupNo, and
   * getProperty and the bind methods go by the column names.
   */
  public static final Property<String> groupName = new Property<String>(TopGroups.class, "topGroupNo");

  /**
   * Addresses column topGroupNoName.
   */
  public static final Property<String> groupCode = new Property<String>(TopGroups.class, "topGroupNoName");

  /**
   * Addresses column groupNoJson, a TEXT column.
   */
  public static final Property<String> codeListJson = new Property<String>(TopGroups.class, "groupNoJson");

  /**
   * Order matches the column order of getCreationQuery and getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,created,modified,groupName,groupCode,codeListJson};

  /**
   * Set once in the constructor and used by every conversion in this adapter, including the lazy
   * getters of the static properties.
   */
  private final DateConverter dateConverter;

  public TopGroupsAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Asks the holder for the converter registered for Date; the cast throws ClassCastException if
    // that converter is not a DateConverter.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<TopGroups> getModelClass() {
    return TopGroups.class;
  }

  @Override
  public final String getTableName() {
    // Returned with backticks already in place, ready to put into SQL.
    return "`topGroups`";
  }

  /**
   * Package-private static bridge that lets the anonymous converter getters reach the private
   * converter field of a given adapter.
   */
  static DateConverter getDateConverter(TopGroupsAdapter adapter) {
    return adapter.dateConverter;
  }

  @Override
  public final Property getProperty(String columnName) {
    // Brings the name to its backticked form, so "topGroupNo" and "`topGroupNo`" both become
    // "`topGroupNo`" and yield groupName; any name not listed throws IllegalArgumentException.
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
      case "`topGroupNo`": {
        return groupName;
      }
      case "`topGroupNoName`": {
        return groupCode;
      }
      case "`groupNoJson`": {
        return codeListJson;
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
   * Adds id, then reuses the insert mapping, so both paths share one field-to-column mapping.
   */
  @Override
  public void bindToContentValues(ContentValues values, TopGroups model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public void bindToInsertValues(ContentValues values, TopGroups model) {
    {
      Date value = model.created;
      // A null Date goes in as SQL null and never reaches the converter; the table declares
      // created and modified NOT NULL ON CONFLICT FAIL, so a model with either date unset fails on
      // write.
      values.put("`created`", value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      Date value = model.modified;
      values.put("`modified`", value != null ? dateConverter.getDBValue(value) : null);
    }
    values.put("`topGroupNo`", model.groupName);
    values.put("`topGroupNoName`", model.groupCode);
    values.put("`groupNoJson`", model.codeListJson);
  }

  /**
   * Fills the six placeholders of getCompiledStatementQuery: id at 1, then the insert columns
   * shifted by one, so created lands at 2 and codeListJson at 6.
   */
  @Override
  public void bindToStatement(DatabaseStatement statement, TopGroups model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * start is added to every placeholder position; with start 0 the five placeholders of
   * getInsertStatementQuery get created at 1 through codeListJson at 5.
   */
  @Override
  public void bindToInsertStatement(DatabaseStatement statement, TopGroups model, int start) {
    bindInsertColumns(statement, model, start);
  }

  private void bindInsertColumns(DatabaseStatement statement, TopGroups model, int start) {
    int index = start;
    {
      Date value = model.created;
      // The converter's numeric value is bound, so each date is stored as a number.
      statement.bindNumberOrNull(1 + index, value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      Date value = model.modified;
      statement.bindNumberOrNull(2 + index, value != null ? dateConverter.getDBValue(value) : null);
    }
    {
      String value = model.groupName;
      statement.bindStringOrNull(3 + index, value);
    }
    {
      String value = model.groupCode;
      statement.bindStringOrNull(4 + index, value);
    }
    {
      String value = model.codeListJson;
      statement.bindStringOrNull(5 + index, value);
    }
  }

  /**
   * Binds seven placeholders for getUpdateStatementQuery: the six SET values at 1 to 6, then
   * model.id again at 7 for the WHERE clause. With id 5 this gives SET `id`=5 … WHERE `id`=5, so
   * the row keeps its key.
   */
  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, TopGroups model) {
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
      String value = model.groupName;
      statement.bindStringOrNull(4 + start, value);
    }
    {
      String value = model.groupCode;
      statement.bindStringOrNull(5 + start, value);
    }
    {
      String value = model.codeListJson;
      statement.bindStringOrNull(6 + start, value);
    }
    statement.bindLong(7 + start, model.id);
  }

  /**
   * Only one placeholder: the id in the WHERE clause of getDeleteStatementQuery.
   */
  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, TopGroups model) {
    int start = 0;
    statement.bindLong(1 + start, model.id);
  }

  /**
   * Lets the auto-increment saver chosen in createSingleModelSaver read the current id.
   */
  public final Number getAutoIncrementingId(TopGroups model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Stores the id the database assigned after an insert; id must be non-null, since longValue is
   * called on it.
   */
  public final void updateAutoIncrement(TopGroups model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final ModelSaver<TopGroups> createSingleModelSaver() {
    // Picks the saver that handles the database-assigned id on insert.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table as it is; ON CONFLICT FAIL makes a null created or
    // modified abort the statement that writes it.
    return "CREATE TABLE IF NOT EXISTS `topGroups`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `topGroupNo` TEXT, `topGroupNoName` TEXT, `groupNoJson` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves id out so SQLite assigns it; paired with bindToInsertStatement.
    return "INSERT INTO `topGroups`(`created`,`modified`,`topGroupNo`,`topGroupNoName`,`groupNoJson`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists id explicitly; paired with bindToStatement.
    return "INSERT INTO `topGroups`(`id`,`created`,`modified`,`topGroupNo`,`topGroupNoName`,`groupNoJson`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `topGroups` SET `id`=?,`created`=?,`modified`=?,`topGroupNo`=?,`topGroupNoName`=?,`groupNoJson`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `topGroups` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TopGroups model) {
    // getLongOrDefault returns a default instead of throwing when the id column is missing or
    // null.
    model.id = cursor.getLongOrDefault("id");
    {
      // getColumnIndex returns -1 when the cursor lacks the column, as with a projection that
      // skipped it; in that case, or for SQL null, the converter gets null instead of a long.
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
    // Missing or null text columns fall back to a default via getStringOrDefault.
    model.groupName = cursor.getStringOrDefault("topGroupNo");
    model.groupCode = cursor.getStringOrDefault("topGroupNoName");
    model.codeListJson = cursor.getStringOrDefault("groupNoJson");
  }

  public final boolean hasRow(TopGroups model, DatabaseWrapper wrapper) {
    // The id > 0 test short-circuits, so a model with id 0 returns false without a query;
    // otherwise the count query asks whether any row matches the primary-key clause.
    return model.id > 0 && SQLite.selectCountOf().from(TopGroups.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TopGroups model) {
    // Builds the condition `id` = model.id that hasRow filters on.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Defers to hasRow, so a model exists only if it has a positive id and a stored row.
   */
  @Override
  public final boolean exists(TopGroups model, DatabaseWrapper wrapper) {
    return hasRow(model, wrapper);
  }

  /**
   * Empty instance that DBFlow then fills through loadFromCursor.
   */
  @Override
  public final TopGroups newInstance() {
    return new TopGroups();
  }
}
