/*
 * Maps Classes objects to and from the SQLite table `classes` through DBFlow's ModelAdapter
 * contract. Static Property objects name each column for query building. The three instance
 * converters turn Date, Calendar and Boolean fields into numbers on write and back into objects on
 * read. Writes go through bind methods that fill positional statement parameters or ContentValues,
 * in the exact column order of the SQL strings returned by the query getters; reads go through
 * loadFieldsFromCursor. The id column is auto-incremented: plain inserts leave it out and the
 * saver writes the new row id back through updateAutoIncrement, while update, delete and exists
 * all key on id alone.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.CalendarConverter;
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

import java.util.Calendar;
import java.util.Date;

/**
 * Adapter for the Classes model; every positional bind method here must stay in step with the
 * placeholder order of its matching SQL string, so adding or moving a column means editing the
 * properties, the binders, the queries, getProperty and the cursor loader together.
 */
public final class ClassesAdapter extends ModelAdapter<Classes> {
  /**
   * Primary key column; it also feeds the WHERE clause built by getPrimaryConditionGroup.
   */
  public static final Property<Long> idProperty = new Property<>(Classes.class, "id");

  /**
   * The converter is resolved lazily: the getter asks FlowManager for the adapter registered for
   * the model class and reads its dateConverter, so that adapter must be a ClassesAdapter or the
   * cast fails when the property first needs conversion.
   */
  public static final TypeConvertedProperty<Long, Date> createdProperty = new TypeConvertedProperty<>(Classes.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      // A static field cannot reach an instance converter directly, so it goes through the static
      // accessor with the adapter instance.
      return getDateConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  public static final TypeConvertedProperty<Long, Date> modifiedProperty = new TypeConvertedProperty<>(Classes.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getDateConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  public static final Property<String> classCodeProperty = new Property<>(Classes.class, "classCode");

  public static final Property<Integer> groupNoProperty = new Property<>(Classes.class, "groupNo");

  public static final Property<String> topGroupNoProperty = new Property<>(Classes.class, "topGroupNo");

  public static final Property<String> pricesJsonProperty = new Property<>(Classes.class, "pricesJson");

  public static final Property<String> thumbnailUrlProperty = new Property<>(Classes.class, "thumbnailUrl");

  public static final Property<String> optionsProperty = new Property<>(Classes.class, "options");

  /**
   * A plain Boolean property with no converter; the binders write this flag directly as 1 or 0
   * without a null check, and the loader reads it back as false when absent or NULL.
   */
  public static final Property<Boolean> fourwdFlgProperty = new Property<>(Classes.class, "fourwdFlg");

  public static final Property<Boolean> mtFlgProperty = new Property<>(Classes.class, "mtFlg");

  public static final Property<Boolean> onlineReserveFlgProperty = new Property<>(Classes.class, "onlineReserveFlg");

  public static final Property<String> prBannerJsonProperty = new Property<>(Classes.class, "prBannerJSON");

  public static final Property<Boolean> noAssignFlgProperty = new Property<>(Classes.class, "noAssignFlg");

  public static final Property<String> campaignLoginTextProperty = new Property<>(Classes.class, "campaignLoginText");

  public static final Property<String> campaignNoLoginTextProperty = new Property<>(Classes.class, "campaignNoLoginText");

  /**
   * Same lazy lookup as createdProperty, but it resolves the adapter's calendarConverter for a
   * Calendar field stored as a number.
   */
  public static final TypeConvertedProperty<Long, Calendar> campaignFromProperty = new TypeConvertedProperty<>(Classes.class, "campaignFrom", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getCalendarConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  public static final TypeConvertedProperty<Long, Calendar> campaignToProperty = new TypeConvertedProperty<>(Classes.class, "campaignTo", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getCalendarConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  /**
   * A nullable Boolean column stored as Integer through booleanConverter; unlike fourwdFlg it
   * keeps a third, NULL state because the binders check for null first.
   */
  public static final TypeConvertedProperty<Integer, Boolean> requestReserveFlgProperty = new TypeConvertedProperty<>(Classes.class, "requestReserveFlg", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getBooleanConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  public static final TypeConvertedProperty<Integer, Boolean> includeRequestCarProperty = new TypeConvertedProperty<>(Classes.class, "includeRequestCar", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getBooleanConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  public static final Property<String> wheelChairThumbnailUrlProperty = new Property<>(Classes.class, "wheelChairThumbnailUrl");

  public static final Property<String> sideLiftThumbnailUrlProperty = new Property<>(Classes.class, "sideLiftThumbnailUrl");

  public static final Property<String> rearSeatRotationThumbnailUrlProperty = new Property<>(Classes.class, "rearSeatRotationThumbnailUrl");

  public static final Property<String> passengerSeatRotationThumbnailUrlProperty = new Property<>(Classes.class, "passengerSeatRotationThumbnailUrl");

  public static final Property<String> passengerSeatLiftThumbnailUrlProperty = new Property<>(Classes.class, "passengerSeatLiftThumbnailUrl");

  public static final Property<String> sideAccessThumbnailUrlProperty = new Property<>(Classes.class, "sideAccessThumbnailUrl");

  public static final Property<String> carAssignPriceTextProperty = new Property<>(Classes.class, "carAssignPriceText");

  public static final Property<String> classNameProperty = new Property<>(Classes.class, "className");

  public static final TypeConvertedProperty<Integer, Boolean> creditCardPayFlgProperty = new TypeConvertedProperty<>(Classes.class, "creditCardPayFlg", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getBooleanConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  public static final TypeConvertedProperty<Integer, Boolean> discountLimitFlgProperty = new TypeConvertedProperty<>(Classes.class, "discountLimitFlg", true, new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(
        @SuppressWarnings("rawtypes") Class modelClass) {
      return getBooleanConverter((ClassesAdapter) FlowManager.getInstanceAdapter(modelClass));
    }
  });

  /**
   * The 30 column properties in table order, matching the column list of getCreationQuery and
   * getCompiledStatementQuery; returned as-is by getAllColumnProperties.
   */
  public static final IProperty[] allColumnProperties = {idProperty,createdProperty,modifiedProperty,classCodeProperty,groupNoProperty,topGroupNoProperty,pricesJsonProperty,thumbnailUrlProperty,optionsProperty,fourwdFlgProperty,mtFlgProperty,onlineReserveFlgProperty,prBannerJsonProperty,noAssignFlgProperty,campaignLoginTextProperty,campaignNoLoginTextProperty,campaignFromProperty,campaignToProperty,requestReserveFlgProperty,includeRequestCarProperty,wheelChairThumbnailUrlProperty,sideLiftThumbnailUrlProperty,rearSeatRotationThumbnailUrlProperty,passengerSeatRotationThumbnailUrlProperty,passengerSeatLiftThumbnailUrlProperty,sideAccessThumbnailUrlProperty,carAssignPriceTextProperty,classNameProperty,creditCardPayFlgProperty,discountLimitFlgProperty};

  /**
   * Index i_classes1 on classCode; the false argument marks it as not unique, so several rows may
   * share a class code.
   */
  public static final IndexProperty<Classes> classes1IndexProperty = new IndexProperty<>("i_classes1",false,Classes.class,classCodeProperty);

  /**
   * Index i_classes2 on groupNo, also not unique.
   */
  public static final IndexProperty<Classes> classes2IndexProperty = new IndexProperty<>("i_classes2",false,Classes.class,groupNoProperty);

  /**
   * The converters are fetched once per adapter in the constructor and shared by every bind and
   * load call, as well as by the type-converted properties through the static accessors.
   */
  private final DateConverter dateConverter;

  private final CalendarConverter calendarConverter;

  private final BooleanConverter booleanConverter;

  /**
   * Takes the converters registered in the holder for Date, Calendar and Boolean; each cast
   * assumes the holder maps that class to that exact converter type, else construction throws
   * ClassCastException.
   */
  public ClassesAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    calendarConverter = (CalendarConverter) holder.getTypeConverterForClass(Calendar.class);
    booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  /**
   * Package-level accessor used by the anonymous TypeConverterGetter instances above, which only
   * have the adapter as a parameter.
   */
  static BooleanConverter getBooleanConverter(ClassesAdapter adapter) {
    return adapter.booleanConverter;
  }

  static CalendarConverter getCalendarConverter(ClassesAdapter adapter) {
    return adapter.calendarConverter;
  }

  static DateConverter getDateConverter(ClassesAdapter adapter) {
    return adapter.dateConverter;
  }

  @Override
  public final Class<Classes> getModelClass() {
    return Classes.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so the name can be spliced directly into SQL text.
    return "`classes`";
  }

  /**
   * Tells the framework which column receives the row id that SQLite assigns on insert.
   */
  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return allColumnProperties;
  }

  /**
   * Fresh model instance that the framework fills through loadFromCursor.
   */
  @Override
  public final Classes newInstance() {
    return new Classes();
  }

  /**
   * Fills the 29 placeholders of getInsertStatementQuery, which omits id; with start 0 the fields
   * land on parameters 1 to 29.
   */
  @Override
  public void bindToInsertStatement(DatabaseStatement statement, Classes model, int start) {
    bindFieldsToStatementAt(statement, model, start);
  }

  /**
   * Leaves id out of the values so SQLite assigns it, unlike bindToContentValues.
   */
  @Override
  public void bindToInsertValues(ContentValues values, Classes model) {
    bindFieldsToContentValues(values, model);
  }

  /**
   * Includes id, for writes where the key is supplied explicitly.
   */
  @Override
  public void bindToContentValues(ContentValues contentValues, Classes model) {
    bindAllToContentValues(contentValues, model);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement statement, Classes model) {
    bindIdToDeleteStatement(statement, model);
  }

  /**
   * Fills the 30 placeholders of getCompiledStatementQuery, which includes id.
   */
  @Override
  public void bindToStatement(DatabaseStatement statement, Classes model) {
    bindAllToStatement(statement, model);
  }

  @Override
  public void bindToUpdateStatement(DatabaseStatement statement, Classes model) {
    bindUpdateStatementValues(statement,model);
  }

  /**
   * Delegates to existsInDatabase, which skips the query for ids of zero or below.
   */
  @Override
  public boolean exists(Classes model, DatabaseWrapper wrapper) {
    return existsInDatabase(model,wrapper);
  }

  public final void bindAllToContentValues(ContentValues values, Classes model) {
    // The key is written first; the remaining 29 columns come from bindFieldsToContentValues under
    // the same quoted names as the SQL strings.
    values.put("`id`", model.id);
    bindFieldsToContentValues(values, model);
  }

  /**
   * Binds the 29 non-key columns at startIndex+1 to startIndex+29; for example, start 1 puts
   * created at 2 and discountLimitFlg at 30. Converted fields are null-checked first so a null
   * object becomes SQL NULL instead of reaching the converter.
   */
  public final void bindFieldsToStatementAt(DatabaseStatement statement, Classes model,
      int startIndex) {
    // The table declares created and modified NOT NULL ON CONFLICT FAIL, so a null Date here makes
    // the insert fail rather than store a row.
    statement.bindNumberOrNull(startIndex + 1,model.created != null?dateConverter.getDBValue(model.created):null);
    statement.bindNumberOrNull(startIndex + 2,model.modified != null?dateConverter.getDBValue(model.modified):null);
    statement.bindStringOrNull(startIndex + 3,model.classCode);
    statement.bindNumberOrNull(startIndex + 4,model.groupNo);
    statement.bindStringOrNull(startIndex + 5,model.topGroupNo);
    statement.bindStringOrNull(startIndex + 6,model.pricesJson);
    statement.bindStringOrNull(startIndex + 7,model.thumbnailUrl);
    statement.bindStringOrNull(startIndex + 8,model.options);
    // These flags are bound directly as 1 or 0 with no null check, so they never bind NULL.
    statement.bindLong(startIndex + 9,model.fourwdFlg ? 1L : 0L);
    statement.bindLong(startIndex + 10,model.mtFlg ? 1L : 0L);
    statement.bindLong(startIndex + 11,model.onlineReserveFlg ? 1L : 0L);
    statement.bindStringOrNull(startIndex + 12,model.prBannerJSON);
    statement.bindLong(startIndex + 13,model.noAssignFlg ? 1L : 0L);
    statement.bindStringOrNull(startIndex + 14,model.campaignLoginText);
    statement.bindStringOrNull(startIndex + 15,model.campaignNoLoginText);
    statement.bindNumberOrNull(startIndex + 16,model.campaignFrom != null?calendarConverter.getDBValue(model.campaignFrom):null);
    statement.bindNumberOrNull(startIndex + 17,model.campaignTo != null?calendarConverter.getDBValue(model.campaignTo):null);
    // The converter's Integer is bound; a null Boolean binds NULL, so the column can hold true,
    // false or unknown.
    statement.bindNumberOrNull(startIndex + 18,model.requestReserveFlg != null?booleanConverter.getDBValue(model.requestReserveFlg):null);
    statement.bindNumberOrNull(startIndex + 19,model.includeRequestCar != null?booleanConverter.getDBValue(model.includeRequestCar):null);
    statement.bindStringOrNull(startIndex + 20,model.wheelChairThumbnailUrl);
    statement.bindStringOrNull(startIndex + 21,model.sideLiftThumbnailUrl);
    statement.bindStringOrNull(startIndex + 22,model.rearSeatRotationThumbnailUrl);
    statement.bindStringOrNull(startIndex + 23,model.passengerSeatRotationThumbnailUrl);
    statement.bindStringOrNull(startIndex + 24,model.passengerSeatLiftThumbnailUrl);
    statement.bindStringOrNull(startIndex + 25,model.sideAccessThumbnailUrl);
    statement.bindStringOrNull(startIndex + 26,model.carAssignPriceText);
    statement.bindStringOrNull(startIndex + 27,model.className);
    statement.bindNumberOrNull(startIndex + 28,model.creditCardPayFlg != null?booleanConverter.getDBValue(model.creditCardPayFlg):null);
    statement.bindNumberOrNull(startIndex + 29,model.discountLimitFlg != null?booleanConverter.getDBValue(model.discountLimitFlg):null);
  }

  /**
   * Same 29 columns and conversions as bindFieldsToStatementAt, keyed by quoted column name
   * instead of position, so order does not matter here.
   */
  public final void bindFieldsToContentValues(ContentValues values, Classes model) {
    values.put("`created`", model.created != null?dateConverter.getDBValue(model.created):null);
    values.put("`modified`", model.modified != null?dateConverter.getDBValue(model.modified):null);
    values.put("`classCode`", model.classCode);
    values.put("`groupNo`", model.groupNo);
    values.put("`topGroupNo`", model.topGroupNo);
    values.put("`pricesJson`", model.pricesJson);
    values.put("`thumbnailUrl`", model.thumbnailUrl);
    values.put("`options`", model.options);
    values.put("`fourwdFlg`", model.fourwdFlg ? 1 : 0);
    values.put("`mtFlg`", model.mtFlg ? 1 : 0);
    values.put("`onlineReserveFlg`", model.onlineReserveFlg ? 1 : 0);
    values.put("`prBannerJSON`", model.prBannerJSON);
    values.put("`noAssignFlg`", model.noAssignFlg ? 1 : 0);
    values.put("`campaignLoginText`", model.campaignLoginText);
    values.put("`campaignNoLoginText`", model.campaignNoLoginText);
    values.put("`campaignFrom`", model.campaignFrom != null?calendarConverter.getDBValue(model.campaignFrom):null);
    values.put("`campaignTo`", model.campaignTo != null?calendarConverter.getDBValue(model.campaignTo):null);
    values.put("`requestReserveFlg`", model.requestReserveFlg != null?booleanConverter.getDBValue(model.requestReserveFlg):null);
    values.put("`includeRequestCar`", model.includeRequestCar != null?booleanConverter.getDBValue(model.includeRequestCar):null);
    values.put("`wheelChairThumbnailUrl`", model.wheelChairThumbnailUrl);
    values.put("`sideLiftThumbnailUrl`", model.sideLiftThumbnailUrl);
    values.put("`rearSeatRotationThumbnailUrl`", model.rearSeatRotationThumbnailUrl);
    values.put("`passengerSeatRotationThumbnailUrl`", model.passengerSeatRotationThumbnailUrl);
    values.put("`passengerSeatLiftThumbnailUrl`", model.passengerSeatLiftThumbnailUrl);
    values.put("`sideAccessThumbnailUrl`", model.sideAccessThumbnailUrl);
    values.put("`carAssignPriceText`", model.carAssignPriceText);
    values.put("`className`", model.className);
    values.put("`creditCardPayFlg`", model.creditCardPayFlg != null?booleanConverter.getDBValue(model.creditCardPayFlg):null);
    values.put("`discountLimitFlg`", model.discountLimitFlg != null?booleanConverter.getDBValue(model.discountLimitFlg):null);
  }

  /**
   * The id goes to parameter 1, and passing start 1 shifts the other fields to 2 to 30, matching
   * the column order of getCompiledStatementQuery.
   */
  public final void bindAllToStatement(DatabaseStatement statement, Classes model) {
    statement.bindLong(1, model.id);
    bindFieldsToStatementAt(statement, model, 1);
  }

  /**
   * The delete query has a single placeholder, the id.
   */
  public final void bindIdToDeleteStatement(DatabaseStatement statement, Classes model) {
    statement.bindLong(1, model.id);
  }

  /**
   * Fills 31 placeholders: the 30 SET values in table order at 1 to 30, then the WHERE id at 31.
   * It repeats the field bindings with fixed indexes, offset by one from bindFieldsToStatementAt
   * with start 0, so a column change must be mirrored here as well.
   */
  public final void bindUpdateStatementValues(DatabaseStatement statement, Classes model) {
    statement.bindLong(1, model.id);
    statement.bindNumberOrNull(2,model.created != null?dateConverter.getDBValue(model.created):null);
    statement.bindNumberOrNull(3,model.modified != null?dateConverter.getDBValue(model.modified):null);
    statement.bindStringOrNull(4,model.classCode);
    statement.bindNumberOrNull(5,model.groupNo);
    statement.bindStringOrNull(6,model.topGroupNo);
    statement.bindStringOrNull(7,model.pricesJson);
    statement.bindStringOrNull(8,model.thumbnailUrl);
    statement.bindStringOrNull(9,model.options);
    statement.bindLong(10,model.fourwdFlg ? 1L : 0L);
    statement.bindLong(11,model.mtFlg ? 1L : 0L);
    statement.bindLong(12,model.onlineReserveFlg ? 1L : 0L);
    statement.bindStringOrNull(13,model.prBannerJSON);
    statement.bindLong(14,model.noAssignFlg ? 1L : 0L);
    statement.bindStringOrNull(15,model.campaignLoginText);
    statement.bindStringOrNull(16,model.campaignNoLoginText);
    statement.bindNumberOrNull(17,model.campaignFrom != null?calendarConverter.getDBValue(model.campaignFrom):null);
    statement.bindNumberOrNull(18,model.campaignTo != null?calendarConverter.getDBValue(model.campaignTo):null);
    statement.bindNumberOrNull(19,model.requestReserveFlg != null?booleanConverter.getDBValue(model.requestReserveFlg):null);
    statement.bindNumberOrNull(20,model.includeRequestCar != null?booleanConverter.getDBValue(model.includeRequestCar):null);
    statement.bindStringOrNull(21,model.wheelChairThumbnailUrl);
    statement.bindStringOrNull(22,model.sideLiftThumbnailUrl);
    statement.bindStringOrNull(23,model.rearSeatRotationThumbnailUrl);
    statement.bindStringOrNull(24,model.passengerSeatRotationThumbnailUrl);
    statement.bindStringOrNull(25,model.passengerSeatLiftThumbnailUrl);
    statement.bindStringOrNull(26,model.sideAccessThumbnailUrl);
    statement.bindStringOrNull(27,model.carAssignPriceText);
    statement.bindStringOrNull(28,model.className);
    statement.bindNumberOrNull(29,model.creditCardPayFlg != null?booleanConverter.getDBValue(model.creditCardPayFlg):null);
    statement.bindNumberOrNull(30,model.discountLimitFlg != null?booleanConverter.getDBValue(model.discountLimitFlg):null);
    // The same id is bound a second time for the WHERE clause, so the update rewrites only the row
    // that already has this key.
    statement.bindLong(31, model.id);
  }

  /**
   * An id of zero or below returns false without touching the database; otherwise a count query
   * with the id condition decides. For example, a model with id 7 runs a count query where `id`=7
   * and reports whether any row matched.
   */
  public final boolean existsInDatabase(Classes model, DatabaseWrapper wrapper) {
    return  model.id > 0 && SQLite.selectCountOf().from(Classes.class).where(getPrimaryConditionGroup(model)).hasData(wrapper);
  }

  /**
   * The framework uses this id-only clause for operations keyed on a single model.
   */
  @Override
  public OperatorGroup getPrimaryConditionClause(Classes model) {
    return getPrimaryConditionGroup(model);
  }

  /**
   * Normalises the name with quoteIfNeeded so both classCode and the backtick-quoted form match.
   * The match is case-sensitive: the column prBannerJSON maps to prBannerJsonProperty, and any
   * unknown name throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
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
      case "`classCode`": {
        return classCodeProperty;
      }
      case "`groupNo`": {
        return groupNoProperty;
      }
      case "`topGroupNo`": {
        return topGroupNoProperty;
      }
      case "`pricesJson`": {
        return pricesJsonProperty;
      }
      case "`thumbnailUrl`": {
        return thumbnailUrlProperty;
      }
      case "`options`": {
        return optionsProperty;
      }
      case "`fourwdFlg`": {
        return fourwdFlgProperty;
      }
      case "`mtFlg`": {
        return mtFlgProperty;
      }
      case "`onlineReserveFlg`": {
        return onlineReserveFlgProperty;
      }
      case "`prBannerJSON`": {
        return prBannerJsonProperty;
      }
      case "`noAssignFlg`": {
        return noAssignFlgProperty;
      }
      case "`campaignLoginText`": {
        return campaignLoginTextProperty;
      }
      case "`campaignNoLoginText`": {
        return campaignNoLoginTextProperty;
      }
      case "`campaignFrom`": {
        return campaignFromProperty;
      }
      case "`campaignTo`": {
        return campaignToProperty;
      }
      case "`requestReserveFlg`": {
        return requestReserveFlgProperty;
      }
      case "`includeRequestCar`": {
        return includeRequestCarProperty;
      }
      case "`wheelChairThumbnailUrl`": {
        return wheelChairThumbnailUrlProperty;
      }
      case "`sideLiftThumbnailUrl`": {
        return sideLiftThumbnailUrlProperty;
      }
      case "`rearSeatRotationThumbnailUrl`": {
        return rearSeatRotationThumbnailUrlProperty;
      }
      case "`passengerSeatRotationThumbnailUrl`": {
        return passengerSeatRotationThumbnailUrlProperty;
      }
      case "`passengerSeatLiftThumbnailUrl`": {
        return passengerSeatLiftThumbnailUrlProperty;
      }
      case "`sideAccessThumbnailUrl`": {
        return sideAccessThumbnailUrlProperty;
      }
      case "`carAssignPriceText`": {
        return carAssignPriceTextProperty;
      }
      case "`className`": {
        return classNameProperty;
      }
      case "`creditCardPayFlg`": {
        return creditCardPayFlgProperty;
      }
      case "`discountLimitFlg`": {
        return discountLimitFlgProperty;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final String getCreationQuery() {
    // Created only if absent, so an existing table is left unchanged. The created and modified
    // columns reject NULL with ON CONFLICT FAIL; every other column accepts NULL.
    return "CREATE TABLE IF NOT EXISTS `classes`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `classCode` TEXT, `groupNo` INTEGER, `topGroupNo` TEXT, `pricesJson` TEXT, `thumbnailUrl` TEXT, `options` TEXT, `fourwdFlg` INTEGER, `mtFlg` INTEGER, `onlineReserveFlg` INTEGER, `prBannerJSON` TEXT, `noAssignFlg` INTEGER, `campaignLoginText` TEXT, `campaignNoLoginText` TEXT, `campaignFrom` TEXT, `campaignTo` TEXT, `requestReserveFlg` INTEGER, `includeRequestCar` INTEGER, `wheelChairThumbnailUrl` TEXT, `sideLiftThumbnailUrl` TEXT, `rearSeatRotationThumbnailUrl` TEXT, `passengerSeatRotationThumbnailUrl` TEXT, `passengerSeatLiftThumbnailUrl` TEXT, `sideAccessThumbnailUrl` TEXT, `carAssignPriceText` TEXT, `className` TEXT, `creditCardPayFlg` INTEGER, `discountLimitFlg` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Lists 29 columns and omits id so SQLite assigns it; its placeholder order is the order
    // bindFieldsToStatementAt uses.
    return "INSERT INTO `classes`(`created`,`modified`,`classCode`,`groupNo`,`topGroupNo`,`pricesJson`,`thumbnailUrl`,`options`,`fourwdFlg`,`mtFlg`,`onlineReserveFlg`,`prBannerJSON`,`noAssignFlg`,`campaignLoginText`,`campaignNoLoginText`,`campaignFrom`,`campaignTo`,`requestReserveFlg`,`includeRequestCar`,`wheelChairThumbnailUrl`,`sideLiftThumbnailUrl`,`rearSeatRotationThumbnailUrl`,`passengerSeatRotationThumbnailUrl`,`passengerSeatLiftThumbnailUrl`,`sideAccessThumbnailUrl`,`carAssignPriceText`,`className`,`creditCardPayFlg`,`discountLimitFlg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes id as the first of 30 columns, paired with bindToStatement.
    return "INSERT INTO `classes`(`id`,`created`,`modified`,`classCode`,`groupNo`,`topGroupNo`,`pricesJson`,`thumbnailUrl`,`options`,`fourwdFlg`,`mtFlg`,`onlineReserveFlg`,`prBannerJSON`,`noAssignFlg`,`campaignLoginText`,`campaignNoLoginText`,`campaignFrom`,`campaignTo`,`requestReserveFlg`,`includeRequestCar`,`wheelChairThumbnailUrl`,`sideLiftThumbnailUrl`,`rearSeatRotationThumbnailUrl`,`passengerSeatRotationThumbnailUrl`,`passengerSeatLiftThumbnailUrl`,`sideAccessThumbnailUrl`,`carAssignPriceText`,`className`,`creditCardPayFlg`,`discountLimitFlg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Also sets id to its current value, which is why bindUpdateStatementValues binds id both
    // first and last.
    return "UPDATE `classes` SET `id`=?,`created`=?,`modified`=?,`classCode`=?,`groupNo`=?,`topGroupNo`=?,`pricesJson`=?,`thumbnailUrl`=?,`options`=?,`fourwdFlg`=?,`mtFlg`=?,`onlineReserveFlg`=?,`prBannerJSON`=?,`noAssignFlg`=?,`campaignLoginText`=?,`campaignNoLoginText`=?,`campaignFrom`=?,`campaignTo`=?,`requestReserveFlg`=?,`includeRequestCar`=?,`wheelChairThumbnailUrl`=?,`sideLiftThumbnailUrl`=?,`rearSeatRotationThumbnailUrl`=?,`passengerSeatRotationThumbnailUrl`=?,`passengerSeatLiftThumbnailUrl`=?,`sideAccessThumbnailUrl`=?,`carAssignPriceText`=?,`className`=?,`creditCardPayFlg`=?,`discountLimitFlg`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes by primary key only; bound by bindIdToDeleteStatement.
    return "DELETE FROM `classes` WHERE `id`=?";
  }

  /**
   * Called with the row id SQLite assigned after an insert, so the in-memory model gets its key.
   */
  @Override
  public void updateAutoIncrement(Classes model, Number id) {
    setAutoIncrementingId(model, id);
  }

  /**
   * Any Number is narrowed through longValue before being stored in the model.
   */
  public final void setAutoIncrementingId(Classes model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public Number getAutoIncrementingId(Classes model) {
    return getAutoIncrementingIdOf(model);
  }

  /**
   * Returns the current id as a Number, for the framework's auto-increment handling.
   */
  public final Number getAutoIncrementingIdOf(Classes model) {
    return model.id;
  }

  @Override
  public final ModelSaver createSingleModelSaver() {
    // The auto-increment saver is what makes single saves use the id-less insert and then report
    // the new row id through updateAutoIncrement.
    return new AutoIncrementModelSaver<>();
  }

  /**
   * Builds `id` = model.id as the only condition; shared by existsInDatabase and
   * getPrimaryConditionClause.
   */
  public final OperatorGroup getPrimaryConditionGroup(Classes model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.id));
    return clause;
  }

  @Override
  public void loadFromCursor(FlowCursor cursor, Classes model) {
    // Fills the given model in place; every field is looked up by column name, not by position.
    loadFieldsFromCursor(cursor,model);
  }

  /**
   * Looking columns up by name lets a cursor with fewer or reordered columns still load. A column
   * that is absent or NULL leaves strings and groupNo null, primitive-style flags false, and
   * converted fields set to whatever the converter returns for null.
   */
  public final void loadFieldsFromCursor(FlowCursor cursor, Classes model) {
    // Falls back to the cursor's default when id is absent or NULL, rather than throwing.
    model.id = cursor.getLongOrDefault("id");
    // getColumnIndex returns -1 for an absent column, so both the missing and the NULL case skip
    // reading and pass null to the converter instead.
    int index_created = cursor.getColumnIndex("created");
    if(index_created == -1 || cursor.isNull(index_created)) {
      model.created = dateConverter.getModelValue(null);
    } else  {
      // The stored number is read as a long and converted back into a Date, mirroring the
      // getDBValue call used when binding.
      model.created = dateConverter.getModelValue(cursor.getLong(index_created));
    }
    int index_modified = cursor.getColumnIndex("modified");
    if(index_modified == -1 || cursor.isNull(index_modified)) {
      model.modified = dateConverter.getModelValue(null);
    } else  {
      model.modified = dateConverter.getModelValue(cursor.getLong(index_modified));
    }
    model.classCode = cursor.getStringOrDefault("classCode");
    // The explicit null default keeps groupNo null for an absent or NULL column instead of
    // substituting zero.
    model.groupNo = cursor.getIntOrDefault("groupNo", null);
    model.topGroupNo = cursor.getStringOrDefault("topGroupNo");
    model.pricesJson = cursor.getStringOrDefault("pricesJson");
    model.thumbnailUrl = cursor.getStringOrDefault("thumbnailUrl");
    model.options = cursor.getStringOrDefault("options");
    // Flags with no converter default to false when absent or NULL, so a loaded row never leaves
    // them unset.
    int index_fourwdFlg = cursor.getColumnIndex("fourwdFlg");
    if(index_fourwdFlg == -1 || cursor.isNull(index_fourwdFlg)) {
      model.fourwdFlg = false;
    } else  {
      model.fourwdFlg = cursor.getBoolean(index_fourwdFlg);
    }
    int index_mtFlg = cursor.getColumnIndex("mtFlg");
    if(index_mtFlg == -1 || cursor.isNull(index_mtFlg)) {
      model.mtFlg = false;
    } else  {
      model.mtFlg = cursor.getBoolean(index_mtFlg);
    }
    int index_onlineReserveFlg = cursor.getColumnIndex("onlineReserveFlg");
    if(index_onlineReserveFlg == -1 || cursor.isNull(index_onlineReserveFlg)) {
      model.onlineReserveFlg = false;
    } else  {
      model.onlineReserveFlg = cursor.getBoolean(index_onlineReserveFlg);
    }
    model.prBannerJSON = cursor.getStringOrDefault("prBannerJSON");
    int index_noAssignFlg = cursor.getColumnIndex("noAssignFlg");
    if(index_noAssignFlg == -1 || cursor.isNull(index_noAssignFlg)) {
      model.noAssignFlg = false;
    } else  {
      model.noAssignFlg = cursor.getBoolean(index_noAssignFlg);
    }
    model.campaignLoginText = cursor.getStringOrDefault("campaignLoginText");
    model.campaignNoLoginText = cursor.getStringOrDefault("campaignNoLoginText");
    int index_campaignFrom = cursor.getColumnIndex("campaignFrom");
    if(index_campaignFrom == -1 || cursor.isNull(index_campaignFrom)) {
      model.campaignFrom = calendarConverter.getModelValue(null);
    } else  {
      // Read as a long and turned back into a Calendar by the same converter used to write it.
      model.campaignFrom = calendarConverter.getModelValue(cursor.getLong(index_campaignFrom));
    }
    int index_campaignTo = cursor.getColumnIndex("campaignTo");
    if(index_campaignTo == -1 || cursor.isNull(index_campaignTo)) {
      model.campaignTo = calendarConverter.getModelValue(null);
    } else  {
      model.campaignTo = calendarConverter.getModelValue(cursor.getLong(index_campaignTo));
    }
    int index_requestReserveFlg = cursor.getColumnIndex("requestReserveFlg");
    if(index_requestReserveFlg == -1 || cursor.isNull(index_requestReserveFlg)) {
      model.requestReserveFlg = booleanConverter.getModelValue(null);
    } else  {
      // Read as an int and turned back into a Boolean, so a NULL column stays distinct from false.
      model.requestReserveFlg = booleanConverter.getModelValue(cursor.getInt(index_requestReserveFlg));
    }
    int index_includeRequestCar = cursor.getColumnIndex("includeRequestCar");
    if(index_includeRequestCar == -1 || cursor.isNull(index_includeRequestCar)) {
      model.includeRequestCar = booleanConverter.getModelValue(null);
    } else  {
      model.includeRequestCar = booleanConverter.getModelValue(cursor.getInt(index_includeRequestCar));
    }
    model.wheelChairThumbnailUrl = cursor.getStringOrDefault("wheelChairThumbnailUrl");
    model.sideLiftThumbnailUrl = cursor.getStringOrDefault("sideLiftThumbnailUrl");
    model.rearSeatRotationThumbnailUrl = cursor.getStringOrDefault("rearSeatRotationThumbnailUrl");
    model.passengerSeatRotationThumbnailUrl = cursor.getStringOrDefault("passengerSeatRotationThumbnailUrl");
    model.passengerSeatLiftThumbnailUrl = cursor.getStringOrDefault("passengerSeatLiftThumbnailUrl");
    model.sideAccessThumbnailUrl = cursor.getStringOrDefault("sideAccessThumbnailUrl");
    model.carAssignPriceText = cursor.getStringOrDefault("carAssignPriceText");
    model.className = cursor.getStringOrDefault("className");
    int index_creditCardPayFlg = cursor.getColumnIndex("creditCardPayFlg");
    if(index_creditCardPayFlg == -1 || cursor.isNull(index_creditCardPayFlg)) {
      model.creditCardPayFlg = booleanConverter.getModelValue(null);
    } else  {
      // Same three-state handling as requestReserveFlg; this flag and discountLimitFlg are the
      // last two columns in every column list above.
      model.creditCardPayFlg = booleanConverter.getModelValue(cursor.getInt(index_creditCardPayFlg));
    }
    int index_discountLimitFlg = cursor.getColumnIndex("discountLimitFlg");
    if(index_discountLimitFlg == -1 || cursor.isNull(index_discountLimitFlg)) {
      model.discountLimitFlg = booleanConverter.getModelValue(null);
    } else  {
      model.discountLimitFlg = booleanConverter.getModelValue(cursor.getInt(index_discountLimitFlg));
    }
  }
}
