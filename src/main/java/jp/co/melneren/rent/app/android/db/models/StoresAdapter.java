/*
 * Maps Stores objects to and from rows of the SQLite `stores` table for the DBFlow library. Static
 * Property objects name each of the thirty columns for building queries. The adapter methods copy
 * a model's fields into prepared INSERT, UPDATE and DELETE statements or into ContentValues, and
 * read them back from a cursor. The two date fields pass through a DateConverter and the three
 * flag fields through a BooleanConverter; both converters come from the database holder when the
 * adapter is built, and the converted properties reach them by looking this adapter up through
 * FlowManager. The id column auto-increments, so plain inserts leave it out and the saver writes
 * the generated id back into the model.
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

/**
 * DBFlow model adapter for the {@code stores} table.
 */
public final class StoresAdapter extends ModelAdapter<Stores> {
  /**
   * Primary key column, also used by buildPrimaryConditionClause to single out one row for
   * existence checks, updates and deletes.
   */
  public static final Property<Long> ID = new Property<>(Stores.class, "id");

  /**
   * Date column whose stored value comes from the adapter's DateConverter. The getter runs only
   * when the property needs a converter, so it can reach an adapter instance that static
   * initialisation cannot.
   */
  public static final TypeConvertedProperty<Long, Date> CREATED = new TypeConvertedProperty<Long, Date>(Stores.class, "created", true,
  new TypeConvertedProperty.TypeConverterGetter() {
    @Override
	public TypeConverter getTypeConverter(
	        Class<?> modelClass) {
	  // The cast holds only when modelClass is Stores, whose registered adapter is this class; any
	  // other class would throw ClassCastException here.
	  StoresAdapter storesAdapter = (StoresAdapter)FlowManager.getInstanceAdapter(modelClass);
      return storesAdapter.getDateConverter();
    }
  });

  /**
   * Resolves its converter the same way as CREATED. Both date columns are NOT NULL ON CONFLICT
   * FAIL in the schema, so saving a model whose modified or created is null makes the statement
   * fail.
   */
  public static final TypeConvertedProperty<Long, Date> MODIFIED = new TypeConvertedProperty<Long, Date>(Stores.class, "modified", true,
  new TypeConvertedProperty.TypeConverterGetter() {
    @Override
	public TypeConverter getTypeConverter(
	        Class<?> modelClass) {
	  StoresAdapter storesAdapter = (StoresAdapter)FlowManager.getInstanceAdapter(modelClass);
      return storesAdapter.getDateConverter();
    }
  });

  public static final Property<String> STORE_CODE = new Property<>(Stores.class, "storeCode");

  public static final Property<String> STORE_R_CODE = new Property<>(Stores.class, "storeRCode");

  public static final Property<String> STORE_NAME = new Property<>(Stores.class, "storeName");

  public static final Property<String> STORE_NAME_KANA = new Property<>(Stores.class, "storeNameKana");

  public static final Property<String> PREF_NAME = new Property<>(Stores.class, "prefName");

  public static final Property<String> PREF_CODE = new Property<>(Stores.class, "prefCode");

  public static final Property<String> TOWN_CODE = new Property<>(Stores.class, "townCode");

  public static final Property<String> HOKKAIDO_AREA_CODE = new Property<>(Stores.class, "hokkaidoAreaCode");

  public static final Property<String> HOKKAIDO_AREA_NAME = new Property<>(Stores.class, "hokkaidoAreaName");

  public static final Property<String> LATITUDE = new Property<>(Stores.class, "latitude");

  public static final Property<String> LONGITUDE = new Property<>(Stores.class, "longitude");

  public static final Property<String> GEO_HASH = new Property<>(Stores.class, "geoHash");

  public static final Property<String> STATION_ID1 = new Property<>(Stores.class, "stationId1");

  public static final Property<String> STATION_ID2 = new Property<>(Stores.class, "stationId2");

  public static final Property<String> STATION_ID3 = new Property<>(Stores.class, "stationId3");

  public static final Property<String> AIRPORT_ID1 = new Property<>(Stores.class, "airportId1");

  public static final Property<String> AIRPORT_ID2 = new Property<>(Stores.class, "airportId2");

  public static final Property<String> AIRPORT_ID3 = new Property<>(Stores.class, "airportId3");

  /**
   * Flag held as a Boolean in the model and as an integer in the table through the
   * BooleanConverter; a null Boolean is written as SQL NULL, not as false.
   */
  public static final TypeConvertedProperty<Integer, Boolean> NO_SELECT_FLG = new TypeConvertedProperty<Integer, Boolean>(Stores.class, "noSelectFlg", true,
  new TypeConvertedProperty.TypeConverterGetter() {
    @Override
	public TypeConverter getTypeConverter(
	        Class<?> modelClass) {
	  // Same lookup as in the date properties, but it hands back the shared BooleanConverter
	  // instance.
	  StoresAdapter storesAdapter = (StoresAdapter)FlowManager.getInstanceAdapter(modelClass);
      return storesAdapter.getBooleanConverter();
    }
  });

  public static final Property<String> TEL = new Property<>(Stores.class, "tel");

  public static final Property<String> AREA_NAME = new Property<>(Stores.class, "areaName");

  /**
   * Second flag column, converted exactly like NO_SELECT_FLG.
   */
  public static final TypeConvertedProperty<Integer, Boolean> SELF_STATION_FLG = new TypeConvertedProperty<Integer, Boolean>(Stores.class, "selfStationFlg", true,
  new TypeConvertedProperty.TypeConverterGetter() {
    @Override
	public TypeConverter getTypeConverter(
	        Class<?> modelClass) {
	  StoresAdapter storesAdapter = (StoresAdapter)FlowManager.getInstanceAdapter(modelClass);
      return storesAdapter.getBooleanConverter();
    }
  });

  public static final Property<String> SELF_STATION_NAME = new Property<>(Stores.class, "selfStationName");

  public static final Property<String> SELF_STATION_ABBR_NAME = new Property<>(Stores.class, "selfStationAbbrName");

  /**
   * Third flag column; like the other two, its converter is resolved on demand through the
   * registered adapter instance.
   */
  public static final TypeConvertedProperty<Integer, Boolean> NEO_CORE_FLG = new TypeConvertedProperty<Integer, Boolean>(Stores.class, "neoCoreFlg", true,
  new TypeConvertedProperty.TypeConverterGetter() {
    @Override
	public TypeConverter getTypeConverter(
	        Class<?> modelClass) {
	  StoresAdapter storesAdapter = (StoresAdapter)FlowManager.getInstanceAdapter(modelClass);
      return storesAdapter.getBooleanConverter();
    }
  });

  public static final Property<String> RETURN_R_STORE = new Property<>(Stores.class, "returnRStore");

  public static final Property<String> RETURN_STORE = new Property<>(Stores.class, "returnStore");

  /**
   * Thirty properties in the same order as the columns in getCreationQuery, id first. DBFlow uses
   * this array when a query selects all columns, so a new column must be added here as well as to
   * each bind and load method.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,CREATED,MODIFIED,STORE_CODE,STORE_R_CODE,STORE_NAME,STORE_NAME_KANA,PREF_NAME,PREF_CODE,TOWN_CODE,HOKKAIDO_AREA_CODE,HOKKAIDO_AREA_NAME,LATITUDE,LONGITUDE,GEO_HASH,STATION_ID1,STATION_ID2,STATION_ID3,AIRPORT_ID1,AIRPORT_ID2,AIRPORT_ID3,NO_SELECT_FLG,TEL,AREA_NAME,SELF_STATION_FLG,SELF_STATION_NAME,SELF_STATION_ABBR_NAME,NEO_CORE_FLG,RETURN_R_STORE,RETURN_STORE};

  /**
   * Non-unique index (the false argument) named i_stores1 on storeCode alone.
   */
  public static final IndexProperty<Stores> INDEX_STORES1 = new IndexProperty<Stores>("i_stores1", false, Stores.class, STORE_CODE);

  /**
   * Non-unique composite index on storeRCode then geoHash. Because SQLite uses an index from its
   * leftmost column, it can serve filters on storeRCode alone or on storeRCode with geoHash, but
   * not on geoHash alone.
   */
  public static final IndexProperty<Stores> INDEX_STORES2 = new IndexProperty<Stores>("i_stores2", false, Stores.class, STORE_R_CODE,GEO_HASH);

  /**
   * Converts Date fields to the numeric value bound into statements and back again when rows are
   * loaded.
   */
  private final DateConverter dateConverter;

  /**
   * Converts the three Boolean flag fields to integers and back.
   */
  private final BooleanConverter booleanConverter;

  /**
   * Both casts require the holder to have registered exactly these converter classes for Date and
   * Boolean; any other converter type fails with ClassCastException when the adapter is built.
   */
  public StoresAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<Stores> getModelClass() {
    return Stores.class;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the name so it can be spliced into generated SQL as an identifier.
    return "`stores`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Stores newInstance() {
    return new Stores();
  }

  final BooleanConverter getBooleanConverter() {
    return booleanConverter;
  }

  final DateConverter getDateConverter() {
    return dateConverter;
  }

  /**
   * AutoIncrementModelSaver reads getAutoIncrementingId to decide whether a model is new and,
   * after an insert, passes the generated key to updateAutoIncrement.
   */
  @Override
  public final ModelSaver<Stores> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public Number getAutoIncrementingId(Stores model) {
    // Returns the boxed primitive id, so an unsaved model reports 0 rather than null.
    return getId(model);
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Bare column name without backticks, unlike the keys used in ContentValues.
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    // Every column other than id is nullable except created and modified, whose ON CONFLICT FAIL
    // clause makes a null value abort the single statement. The IF NOT EXISTS guard means running
    // it again leaves an existing table untouched.
    return "CREATE TABLE IF NOT EXISTS `stores`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `storeCode` TEXT, `storeRCode` TEXT, `storeName` TEXT, `storeNameKana` TEXT, `prefName` TEXT, `prefCode` TEXT, `townCode` TEXT, `hokkaidoAreaCode` TEXT, `hokkaidoAreaName` TEXT, `latitude` TEXT, `longitude` TEXT, `geoHash` TEXT, `stationId1` TEXT, `stationId2` TEXT, `stationId3` TEXT, `airportId1` TEXT, `airportId2` TEXT, `airportId3` TEXT, `noSelectFlg` INTEGER, `tel` TEXT, `areaName` TEXT, `selfStationFlg` INTEGER, `selfStationName` TEXT, `selfStationAbbrName` TEXT, `neoCoreFlg` INTEGER, `returnRStore` TEXT, `returnStore` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // One placeholder, bound with the model id by bindDeleteStatement.
    return "DELETE FROM `stores` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Lists 29 columns and leaves out id so that SQLite assigns it. The placeholders are filled by
    // bindColumns with start 0, which binds positions 1 to 29.
    return "INSERT INTO `stores`(`created`,`modified`,`storeCode`,`storeRCode`,`storeName`,`storeNameKana`,`prefName`,`prefCode`,`townCode`,`hokkaidoAreaCode`,`hokkaidoAreaName`,`latitude`,`longitude`,`geoHash`,`stationId1`,`stationId2`,`stationId3`,`airportId1`,`airportId2`,`airportId3`,`noSelectFlg`,`tel`,`areaName`,`selfStationFlg`,`selfStationName`,`selfStationAbbrName`,`neoCoreFlg`,`returnRStore`,`returnStore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has 31 placeholders: position 1 rewrites id in the SET list and position 31 is the WHERE
    // key. bindUpdateStatement binds the same model id to both, so the row keeps its key.
    return "UPDATE `stores` SET `id`=?,`created`=?,`modified`=?,`storeCode`=?,`storeRCode`=?,`storeName`=?,`storeNameKana`=?,`prefName`=?,`prefCode`=?,`townCode`=?,`hokkaidoAreaCode`=?,`hokkaidoAreaName`=?,`latitude`=?,`longitude`=?,`geoHash`=?,`stationId1`=?,`stationId2`=?,`stationId3`=?,`airportId1`=?,`airportId2`=?,`airportId3`=?,`noSelectFlg`=?,`tel`=?,`areaName`=?,`selfStationFlg`=?,`selfStationName`=?,`selfStationAbbrName`=?,`neoCoreFlg`=?,`returnRStore`=?,`returnStore`=? WHERE `id`=?";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Stores model) {
    // Includes the id, unlike bindToInsertValues, so the values can describe a full row.
    putIdAndColumnValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement, Stores model,
      int start) {
    // start is the offset added to each column position; DBFlow passes 0 for the plain insert
    // statement.
    bindColumns(databaseStatement, model, start);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Stores model) {
    // Omits id, matching the insert statement, so the database generates the key.
    putColumnValues(values, model);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement databaseStatement, Stores model) {
    bindUpdateStatement(databaseStatement, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement databaseStatement, Stores model) {
    // Used with getCompiledStatementQuery, where id comes first.
    bindIdAndColumns(databaseStatement, model);
  }

  @Override
  public void bindToDeleteStatement(DatabaseStatement databaseStatement, Stores model) {
    bindDeleteStatement(databaseStatement, model);
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Like the insert statement but with id as its first column, giving 30 placeholders, which
    // bindIdAndColumns fills.
    return "INSERT INTO `stores`(`id`,`created`,`modified`,`storeCode`,`storeRCode`,`storeName`,`storeNameKana`,`prefName`,`prefCode`,`townCode`,`hokkaidoAreaCode`,`hokkaidoAreaName`,`latitude`,`longitude`,`geoHash`,`stationId1`,`stationId2`,`stationId3`,`airportId1`,`airportId2`,`airportId3`,`noSelectFlg`,`tel`,`areaName`,`selfStationFlg`,`selfStationName`,`selfStationAbbrName`,`neoCoreFlg`,`returnRStore`,`returnStore`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Binds the 29 non-id columns at position (column number + start). For example, with start 0
   * storeCode goes to placeholder 3, and with start 1 (after the id) it goes to 4. Converted
   * fields are checked for null first, so a missing date or flag is bound as SQL NULL instead of
   * being passed to a converter.
   */
  public final void bindColumns(DatabaseStatement stmt, Stores model, int start) {
    // The date is turned into a number by dateConverter before binding, so the stored value is
    // numeric even though the schema declares TEXT affinity.
    stmt.bindNumberOrNull(1 + start, model.created != null ? dateConverter.getDBValue(model.created) : null);
    stmt.bindNumberOrNull(2 + start, model.modified != null ? dateConverter.getDBValue(model.modified) : null);
    stmt.bindStringOrNull(3 + start, model.storeCode);
    stmt.bindStringOrNull(4 + start, model.storeRCode);
    stmt.bindStringOrNull(5 + start, model.storeName);
    stmt.bindStringOrNull(6 + start, model.storeNameKana);
    stmt.bindStringOrNull(7 + start, model.prefName);
    stmt.bindStringOrNull(8 + start, model.prefCode);
    stmt.bindStringOrNull(9 + start, model.townCode);
    stmt.bindStringOrNull(10 + start, model.hokkaidoAreaCode);
    stmt.bindStringOrNull(11 + start, model.hokkaidoAreaName);
    stmt.bindStringOrNull(12 + start, model.latitude);
    stmt.bindStringOrNull(13 + start, model.longitude);
    stmt.bindStringOrNull(14 + start, model.geoHash);
    stmt.bindStringOrNull(15 + start, model.stationId1);
    stmt.bindStringOrNull(16 + start, model.stationId2);
    stmt.bindStringOrNull(17 + start, model.stationId3);
    stmt.bindStringOrNull(18 + start, model.airportId1);
    stmt.bindStringOrNull(19 + start, model.airportId2);
    stmt.bindStringOrNull(20 + start, model.airportId3);
    // Flags go through booleanConverter, which in DBFlow yields 1 for true and 0 for false.
    stmt.bindNumberOrNull(21 + start, model.noSelectFlg != null ? booleanConverter.getDBValue(model.noSelectFlg) : null);
    stmt.bindStringOrNull(22 + start, model.tel);
    stmt.bindStringOrNull(23 + start, model.areaName);
    stmt.bindNumberOrNull(24 + start, model.selfStationFlg != null ? booleanConverter.getDBValue(model.selfStationFlg) : null);
    stmt.bindStringOrNull(25 + start, model.selfStationName);
    stmt.bindStringOrNull(26 + start, model.selfStationAbbrName);
    stmt.bindNumberOrNull(27 + start, model.neoCoreFlg != null ? booleanConverter.getDBValue(model.neoCoreFlg) : null);
    stmt.bindStringOrNull(28 + start, model.returnRStore);
    stmt.bindStringOrNull(29 + start, model.returnStore);
  }

  /**
   * Fills the 30 placeholders of the compiled insert: id at 1, then the other columns shifted by
   * one through bindColumns with start 1.
   */
  public final void bindIdAndColumns(DatabaseStatement stmt, Stores model) {
    // bindLong takes a primitive, so the model id is always bound, including 0 for a model that
    // was never saved.
    stmt.bindLong(1, model.id);
    bindColumns(stmt, model, 1);
  }

  /**
   * Binds the positions one by one instead of calling bindColumns, because the UPDATE statement
   * places id both first and last.
   */
  public final void bindUpdateStatement(DatabaseStatement stmt, Stores model) {
    stmt.bindLong(1, model.id);
    stmt.bindNumberOrNull(2, model.created != null ? dateConverter.getDBValue(model.created) : null);
    stmt.bindNumberOrNull(3, model.modified != null ? dateConverter.getDBValue(model.modified) : null);
    stmt.bindStringOrNull(4, model.storeCode);
    stmt.bindStringOrNull(5, model.storeRCode);
    stmt.bindStringOrNull(6, model.storeName);
    stmt.bindStringOrNull(7, model.storeNameKana);
    stmt.bindStringOrNull(8, model.prefName);
    stmt.bindStringOrNull(9, model.prefCode);
    stmt.bindStringOrNull(10, model.townCode);
    stmt.bindStringOrNull(11, model.hokkaidoAreaCode);
    stmt.bindStringOrNull(12, model.hokkaidoAreaName);
    stmt.bindStringOrNull(13, model.latitude);
    stmt.bindStringOrNull(14, model.longitude);
    stmt.bindStringOrNull(15, model.geoHash);
    stmt.bindStringOrNull(16, model.stationId1);
    stmt.bindStringOrNull(17, model.stationId2);
    stmt.bindStringOrNull(18, model.stationId3);
    stmt.bindStringOrNull(19, model.airportId1);
    stmt.bindStringOrNull(20, model.airportId2);
    stmt.bindStringOrNull(21, model.airportId3);
    stmt.bindNumberOrNull(22, model.noSelectFlg != null ? booleanConverter.getDBValue(model.noSelectFlg) : null);
    stmt.bindStringOrNull(23, model.tel);
    stmt.bindStringOrNull(24, model.areaName);
    stmt.bindNumberOrNull(25, model.selfStationFlg != null ? booleanConverter.getDBValue(model.selfStationFlg) : null);
    stmt.bindStringOrNull(26, model.selfStationName);
    stmt.bindStringOrNull(27, model.selfStationAbbrName);
    stmt.bindNumberOrNull(28, model.neoCoreFlg != null ? booleanConverter.getDBValue(model.neoCoreFlg) : null);
    stmt.bindStringOrNull(29, model.returnRStore);
    stmt.bindStringOrNull(30, model.returnStore);
    // WHERE key: the same id as position 1, so the update targets the row the model was loaded
    // from.
    stmt.bindLong(31, model.id);
  }

  public final void bindDeleteStatement(DatabaseStatement stmt, Stores model) {
    stmt.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(Stores model, DatabaseWrapper wrapper) {
    // Delegates to existsInDatabase so subclasses and callers share one check.
    return existsInDatabase(model,wrapper);
  }

  public final boolean existsInDatabase(Stores model, DatabaseWrapper wrapper) {
    // An id of 0 or less short-circuits to false with no query, so a fresh model is treated as
    // new. Otherwise a COUNT query on the primary key decides.
    return model.id > 0L
        && SQLite.selectCountOf().from(Stores.class).where(buildPrimaryConditionClause(model)).hasData(wrapper);
  }

  public final void putIdAndColumnValues(ContentValues values, Stores model) {
    // The key is backtick-quoted to match the quoted column names used elsewhere in this adapter.
    values.put("`id`", model.id);
    putColumnValues(values, model);
  }

  /**
   * Writes the 29 non-id columns. The ternaries on String fields pass the value through unchanged,
   * including null; only the converted fields need the null guard to keep null away from the
   * converters.
   */
  public final void putColumnValues(ContentValues values, Stores model) {
    values.put("`created`", model.created != null ? dateConverter.getDBValue(model.created) : null);
    values.put("`modified`", model.modified != null ? dateConverter.getDBValue(model.modified) : null);
    values.put("`storeCode`", model.storeCode != null ? model.storeCode : null);
    values.put("`storeRCode`", model.storeRCode != null ? model.storeRCode : null);
    values.put("`storeName`", model.storeName != null ? model.storeName : null);
    values.put("`storeNameKana`", model.storeNameKana != null ? model.storeNameKana : null);
    values.put("`prefName`", model.prefName != null ? model.prefName : null);
    values.put("`prefCode`", model.prefCode != null ? model.prefCode : null);
    values.put("`townCode`", model.townCode != null ? model.townCode : null);
    values.put("`hokkaidoAreaCode`", model.hokkaidoAreaCode != null ? model.hokkaidoAreaCode : null);
    values.put("`hokkaidoAreaName`", model.hokkaidoAreaName != null ? model.hokkaidoAreaName : null);
    values.put("`latitude`", model.latitude != null ? model.latitude : null);
    values.put("`longitude`", model.longitude != null ? model.longitude : null);
    values.put("`geoHash`", model.geoHash != null ? model.geoHash : null);
    values.put("`stationId1`", model.stationId1 != null ? model.stationId1 : null);
    values.put("`stationId2`", model.stationId2 != null ? model.stationId2 : null);
    values.put("`stationId3`", model.stationId3 != null ? model.stationId3 : null);
    values.put("`airportId1`", model.airportId1 != null ? model.airportId1 : null);
    values.put("`airportId2`", model.airportId2 != null ? model.airportId2 : null);
    values.put("`airportId3`", model.airportId3 != null ? model.airportId3 : null);
    values.put("`noSelectFlg`", model.noSelectFlg != null ? booleanConverter.getDBValue(model.noSelectFlg) : null);
    values.put("`tel`", model.tel != null ? model.tel : null);
    values.put("`areaName`", model.areaName != null ? model.areaName : null);
    values.put("`selfStationFlg`", model.selfStationFlg != null ? booleanConverter.getDBValue(model.selfStationFlg) : null);
    values.put("`selfStationName`", model.selfStationName != null ? model.selfStationName : null);
    values.put("`selfStationAbbrName`", model.selfStationAbbrName != null ? model.selfStationAbbrName : null);
    values.put("`neoCoreFlg`", model.neoCoreFlg != null ? booleanConverter.getDBValue(model.neoCoreFlg) : null);
    values.put("`returnRStore`", model.returnRStore != null ? model.returnRStore : null);
    values.put("`returnStore`", model.returnStore != null ? model.returnStore : null);
  }

  /**
   * Each column is looked up by name, so a cursor that projects only some columns still loads:
   * absent columns leave their field at its default.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Stores model) {
    // getLongOrDefault gives 0 when the column is absent or NULL, which existsInDatabase then
    // treats as not stored.
    model.id = cursor.getLongOrDefault("id");
    // getColumnIndex returns -1 when the cursor lacks the column; both that case and a NULL value
    // fall through to the else branch.
    int indexCreated = cursor.getColumnIndex("created");
    if (indexCreated != -1 && !cursor.isNull(indexCreated)) {
      model.created = dateConverter.getModelValue(cursor.getLong(indexCreated));
    } else {
      // DBFlow's DateConverter maps null to null, so created becomes null rather than a date.
      model.created = dateConverter.getModelValue(null);
    }
    int indexModified = cursor.getColumnIndex("modified");
    if (indexModified != -1 && !cursor.isNull(indexModified)) {
      model.modified = dateConverter.getModelValue(cursor.getLong(indexModified));
    } else {
      model.modified = dateConverter.getModelValue(null);
    }
    // getStringOrDefault yields null for an absent or NULL column.
    model.storeCode = cursor.getStringOrDefault("storeCode");
    model.storeRCode = cursor.getStringOrDefault("storeRCode");
    model.storeName = cursor.getStringOrDefault("storeName");
    model.storeNameKana = cursor.getStringOrDefault("storeNameKana");
    model.prefName = cursor.getStringOrDefault("prefName");
    model.prefCode = cursor.getStringOrDefault("prefCode");
    model.townCode = cursor.getStringOrDefault("townCode");
    model.hokkaidoAreaCode = cursor.getStringOrDefault("hokkaidoAreaCode");
    model.hokkaidoAreaName = cursor.getStringOrDefault("hokkaidoAreaName");
    model.latitude = cursor.getStringOrDefault("latitude");
    model.longitude = cursor.getStringOrDefault("longitude");
    model.geoHash = cursor.getStringOrDefault("geoHash");
    model.stationId1 = cursor.getStringOrDefault("stationId1");
    model.stationId2 = cursor.getStringOrDefault("stationId2");
    model.stationId3 = cursor.getStringOrDefault("stationId3");
    model.airportId1 = cursor.getStringOrDefault("airportId1");
    model.airportId2 = cursor.getStringOrDefault("airportId2");
    model.airportId3 = cursor.getStringOrDefault("airportId3");
    // Flags are read as int and converted back to Boolean: a stored 1 becomes true, and a missing
    // or NULL value becomes null.
    int indexNoSelectFlg = cursor.getColumnIndex("noSelectFlg");
    if (indexNoSelectFlg != -1 && !cursor.isNull(indexNoSelectFlg)) {
      model.noSelectFlg = booleanConverter.getModelValue(cursor.getInt(indexNoSelectFlg));
    } else {
      model.noSelectFlg = booleanConverter.getModelValue(null);
    }
    model.tel = cursor.getStringOrDefault("tel");
    model.areaName = cursor.getStringOrDefault("areaName");
    int indexSelfStationFlg = cursor.getColumnIndex("selfStationFlg");
    if (indexSelfStationFlg != -1 && !cursor.isNull(indexSelfStationFlg)) {
      model.selfStationFlg = booleanConverter.getModelValue(cursor.getInt(indexSelfStationFlg));
    } else {
      model.selfStationFlg = booleanConverter.getModelValue(null);
    }
    model.selfStationName = cursor.getStringOrDefault("selfStationName");
    model.selfStationAbbrName = cursor.getStringOrDefault("selfStationAbbrName");
    int indexNeoCoreFlg = cursor.getColumnIndex("neoCoreFlg");
    if (indexNeoCoreFlg != -1 && !cursor.isNull(indexNeoCoreFlg)) {
      model.neoCoreFlg = booleanConverter.getModelValue(cursor.getInt(indexNeoCoreFlg));
    } else {
      model.neoCoreFlg = booleanConverter.getModelValue(null);
    }
    model.returnRStore = cursor.getStringOrDefault("returnRStore");
    model.returnStore = cursor.getStringOrDefault("returnStore");
  }

  @Override
  public final void updateAutoIncrement(Stores model, Number id) {
    // Stores the key generated by the insert. A null id would throw NullPointerException here.
    model.id = id.longValue();
  }

  public final Number getId(Stores model) {
    return model.id;
  }

  public final OperatorGroup buildPrimaryConditionClause(Stores model) {
    // The clause holds only the equality on ID, so it matches at most one row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq(model.id));
    return clause;
  }

  @Override
  public OperatorGroup getPrimaryConditionClause(Stores model) {
    // DBFlow calls this for updates, deletes and existence checks on this model.
    return buildPrimaryConditionClause(model);
  }

  @Override
  public final Property getProperty(String columnName) {
    // Wraps a bare name in backticks so that both storeCode and `storeCode` match the cases below;
    // matching stays case-sensitive.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return ID;
      }
      case "`created`": {
        return CREATED;
      }
      case "`modified`": {
        return MODIFIED;
      }
      case "`storeCode`": {
        return STORE_CODE;
      }
      case "`storeRCode`": {
        return STORE_R_CODE;
      }
      case "`storeName`": {
        return STORE_NAME;
      }
      case "`storeNameKana`": {
        return STORE_NAME_KANA;
      }
      case "`prefName`": {
        return PREF_NAME;
      }
      case "`prefCode`": {
        return PREF_CODE;
      }
      case "`townCode`": {
        return TOWN_CODE;
      }
      case "`hokkaidoAreaCode`": {
        return HOKKAIDO_AREA_CODE;
      }
      case "`hokkaidoAreaName`": {
        return HOKKAIDO_AREA_NAME;
      }
      case "`latitude`": {
        return LATITUDE;
      }
      case "`longitude`": {
        return LONGITUDE;
      }
      case "`geoHash`": {
        return GEO_HASH;
      }
      case "`stationId1`": {
        return STATION_ID1;
      }
      case "`stationId2`": {
        return STATION_ID2;
      }
      case "`stationId3`": {
        return STATION_ID3;
      }
      case "`airportId1`": {
        return AIRPORT_ID1;
      }
      case "`airportId2`": {
        return AIRPORT_ID2;
      }
      case "`airportId3`": {
        return AIRPORT_ID3;
      }
      case "`noSelectFlg`": {
        return NO_SELECT_FLG;
      }
      case "`tel`": {
        return TEL;
      }
      case "`areaName`": {
        return AREA_NAME;
      }
      case "`selfStationFlg`": {
        return SELF_STATION_FLG;
      }
      case "`selfStationName`": {
        return SELF_STATION_NAME;
      }
      case "`selfStationAbbrName`": {
        return SELF_STATION_ABBR_NAME;
      }
      case "`neoCoreFlg`": {
        return NEO_CORE_FLG;
      }
      case "`returnRStore`": {
        return RETURN_R_STORE;
      }
      case "`returnStore`": {
        return RETURN_STORE;
      }
      default:
        // Any name not among the thirty columns, including a differently cased one, ends in
        // IllegalArgumentException instead of a null property.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
