/*
 * Maps TextRecord2 objects to the `season_periods` table for DBFlow. The static properties name
 * the six columns for query building, the bind methods copy fields into insert, update and delete
 * statements or ContentValues, and loadFromCursor copies a row back. Field and column names
 * differ: labelId is stored in `condition`, labelName in `from` and priceListJson in `to`. Dates
 * pass through the DateConverter taken from the DatabaseHolder at construction. The placeholder
 * positions each bind method uses must match its SQL string below, and the generated key is
 * written back through setIdNumber.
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

public final class SeasonPeriodAdapter extends ModelAdapter<TextRecord2> {

  public static final Property idProperty =
      new Property(TextRecord2.class, "id");

  /**
   * The converter is fetched lazily from the adapter instance FlowManager holds for the class,
   * because a static initializer cannot reach the instance field dateConverter.
   */
  public static final TypeConvertedProperty createdProperty =
      new TypeConvertedProperty(TextRecord2.class, "created", true,
          new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(
                Class typeConverterClass) {
              return ((SeasonPeriodAdapter) FlowManager.getInstanceAdapter(
                  typeConverterClass)).dateConverter;
            }
          });

  public static final TypeConvertedProperty modifiedProperty =
      new TypeConvertedProperty(TextRecord2.class, "modified", true,
          new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(
                Class typeConverterClass) {
              return ((SeasonPeriodAdapter) FlowManager.getInstanceAdapter(
                  typeConverterClass)).dateConverter;
            }
          });

  public static final Property conditionProperty =
      new Property(TextRecord2.class, "condition");

  public static final Property fromProperty =
      new Property(TextRecord2.class, "from");

  public static final Property toProperty =
      new Property(TextRecord2.class, "to");

  /**
   * Column order matches the creation query and the compiled insert.
   */
  public static final IProperty[] allColumnProperties =
      { idProperty, createdProperty, modifiedProperty, conditionProperty,
          fromProperty, toProperty };

  /**
   * Turns Date fields into the numbers bound into statements and back; the static date properties
   * reach it through their converter getters.
   */
  private final DateConverter dateConverter;

  @Override
  public final Class getModelClass() {
    return TextRecord2.class;
  }

  @Override
  public final String getTableName() {
    return "`season_periods`";
  }

  public SeasonPeriodAdapter(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Taken from the holder's converter registered for Date, so the cast holds only if that
    // registration is a DateConverter.
    dateConverter =
        (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets callers pass either id or `id`; any name other than the six columns
    // throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
    case "`id`": {
      return idProperty;
    }
    case "`created`": {
      return createdProperty;
    }
    case "`modified`": {
      return modifiedProperty;
    }
    case "`condition`": {
      return conditionProperty;
    }
    case "`from`": {
      return fromProperty;
    }
    case "`to`": {
      return toProperty;
    }
    default: {
      throw new IllegalArgumentException(
          "Invalid column name passed. Ensure you are calling the correct table's column");
    }
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      TextRecord2 model) {
    // Binds id at position 1 and shifts the five insert values to positions 2 to 6, which fills
    // the six placeholders of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      TextRecord2 model) {
    // Keys carry backticks to match the quoted column names used in the queries.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      TextRecord2 model, int start) {
    // Positions run from start+1 to start+5, so with start 0 they fill the five placeholders of
    // getInsertStatementQuery. A null date binds SQL NULL, which the NOT NULL ON CONFLICT FAIL
    // columns reject.
    Date created = model.created;
    statement.bindNumberOrNull(1 + start,
        created != null ? dateConverter.getDBValue(created) : null);
    Date modified = model.modified;
    statement.bindNumberOrNull(2 + start,
        modified != null ? dateConverter.getDBValue(modified) : null);
    // labelId goes to condition, labelName to from and priceListJson to to, the same mapping used
    // by bindToInsertValues and loadFromCursor.
    statement.bindStringOrNull(3 + start, model.labelId);
    statement.bindStringOrNull(4 + start, model.labelName);
    statement.bindStringOrNull(5 + start, model.priceListJson);
  }

  @Override
  public final void bindToUpdateStatement(
      DatabaseStatement statement, TextRecord2 model) {
    // Seven positions: 1 to 6 set every column including id, and 7 binds the same id again for the
    // WHERE clause.
    statement.bindLong(1, model.id);
    Date created = model.created;
    statement.bindNumberOrNull(2,
        created != null ? dateConverter.getDBValue(created) : null);
    Date modified = model.modified;
    statement.bindNumberOrNull(3,
        modified != null ? dateConverter.getDBValue(modified) : null);
    statement.bindStringOrNull(4, model.labelId);
    statement.bindStringOrNull(5, model.labelName);
    statement.bindStringOrNull(6, model.priceListJson);
    statement.bindLong(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      TextRecord2 model) {
    // The single position fills the WHERE `id`=? of getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void bindToInsertValues(ContentValues values,
      TextRecord2 model) {
    Date created = model.created;
    values.put("`created`",
        created != null ? dateConverter.getDBValue(created) : null);
    Date modified = model.modified;
    values.put("`modified`",
        modified != null ? dateConverter.getDBValue(modified) : null);
    values.put("`condition`", model.labelId);
    values.put("`from`", model.labelName);
    values.put("`to`", model.priceListJson);
  }

  @Override
  public final boolean exists(TextRecord2 model,
      DatabaseWrapper wrapper) {
    return hasRow(model, wrapper);
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Number getAutoIncrementingId(TextRecord2 model) {
    return getIdNumber(model);
  }

  public final boolean hasRow(TextRecord2 model,
      DatabaseWrapper wrapper) {
    // An id of 0 or less counts as never inserted, so the count query is skipped and false is
    // returned.
    return model.id > 0 && SQLite.selectCountOf().from(TextRecord2.class)
        .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  public final Number getIdNumber(TextRecord2 model) {
    return model.id;
  }

  @Override
  public final void updateAutoIncrement(TextRecord2 model,
      Number number) {
    // Receives the generated key after an insert, so the model's id then matches its new row.
    setIdNumber(model, number);
  }

  public final void setIdNumber(TextRecord2 model, Number number) {
    model.id = number.longValue();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor,
      TextRecord2 model) {
    model.id = cursor.getLongOrDefault("id");
    // getColumnIndex returns -1 when the cursor lacks the column, for example after a partial
    // select; a missing or null date then takes the converter's value for null.
    int index_created = cursor.getColumnIndex("created");
    if (index_created != -1 && !cursor.isNull(index_created)) {
      // load simple date created
      model.created = dateConverter
          .getModelValue(Long.valueOf(cursor.getLong(index_created)));
    } else {
      model.created = dateConverter.getModelValue(null);
    }
    int index_modified = cursor.getColumnIndex("modified");
    if (index_modified != -1 && !cursor.isNull(index_modified)) {
      model.modified = dateConverter
          .getModelValue(Long.valueOf(cursor.getLong(index_modified)));
    } else {
      model.modified = dateConverter.getModelValue(null);
    }
    // Columns map back to the same renamed fields used when binding.
    model.labelId = cursor.getStringOrDefault("condition");
    model.labelName = cursor.getStringOrDefault("from");
    model.priceListJson = cursor.getStringOrDefault("to");
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(
      TextRecord2 model) {
    // The primary key is id alone, so hasRow counts rows with a single equality.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The table is created only if absent, so an existing table keeps its current schema.
    return "CREATE TABLE IF NOT EXISTS `season_periods`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `condition` TEXT, `from` TEXT, `to` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is left out so SQLite assigns the next AUTOINCREMENT key.
    return "INSERT INTO `season_periods`(`created`,`modified`,`condition`,`from`,`to`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // id is included so that bindToStatement can fill all six placeholders.
    return "INSERT INTO `season_periods`(`id`,`created`,`modified`,`condition`,`from`,`to`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `season_periods` SET `id`=?,`created`=?,`modified`=?,`condition`=?,`from`=?,`to`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `season_periods` WHERE `id`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumnProperties;
  }

  @Override
  public final TextRecord2 newInstance() {
    return new TextRecord2();
  }

  @Override
  public final ModelSaver createSingleModelSaver() {
    // Saves through the auto-increment path, which names the key column through
    // getAutoIncrementingColumnName and stores the new key through updateAutoIncrement.
    return new AutoIncrementModelSaver();
  }
}
