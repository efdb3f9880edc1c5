/*
 * Maps ShinkansenStop objects to the shinkansen_stops SQLite table for DBFlow: it declares one
 * typed Property per column plus a two-column index, the SQL text for create, insert, update and
 * delete, and binders that copy fields into statements or ContentValues and back out of cursors.
 * The id, created and modified fields are not declared in ShinkansenStop itself, so they come from
 * its AppModelTimestamp parent chain. created and modified go through the database's
 * DateConverter, which the constructor fetches from the DatabaseHolder and the static
 * TypeConvertedProperty getters reach through FlowManager's registered adapter. Inserts omit id so
 * SQLite's AUTOINCREMENT assigns it, and AutoIncrementModelSaver writes the new key back through
 * updateAutoIncrement.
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

/**
 * 新幹線停車駅テーブル（shinkansen_stops）のモデルアダプター
 */
public final class ShinkansenStopAdapter extends ModelAdapter<ShinkansenStop> {

	/**
	 * Column handles used to build type-safe queries; getPrimaryClause compares idProperty against
	 * model.id.
	 */
	public static final Property<Long> idProperty = new Property<>(ShinkansenStop.class, "id");

	/**
	 * The getter resolves the converter lazily from the adapter FlowManager has registered for the
	 * table, since a static field cannot reach the instance's dateConverter directly.
	 */
	public static final TypeConvertedProperty<Long, Date> createdProperty = new TypeConvertedProperty<>(ShinkansenStop.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
		@Override public TypeConverter getTypeConverter(Class<?> table) {
			return ((ShinkansenStopAdapter) FlowManager.getInstanceAdapter(table)).dateConverter;
		}
	});

	public static final TypeConvertedProperty<Long, Date> modifiedProperty = new TypeConvertedProperty<>(ShinkansenStop.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
		@Override public TypeConverter getTypeConverter(Class<?> table) {
			return ((ShinkansenStopAdapter) FlowManager.getInstanceAdapter(table)).dateConverter;
		}
	});

	public static final Property<String> areasCodeProperty = new Property<>(ShinkansenStop.class, "areasCode");

	public static final Property<Long> shinkansenLineIdProperty = new Property<>(ShinkansenStop.class, "shinkansenLineId");

	public static final Property<String> codeProperty = new Property<>(ShinkansenStop.class, "code");

	public static final Property<String> nameProperty = new Property<>(ShinkansenStop.class, "name");

	public static final Property<String> latitudeProperty = new Property<>(ShinkansenStop.class, "latitude");

	public static final Property<String> longitudeProperty = new Property<>(ShinkansenStop.class, "longitude");

	/**
	 * Order matches the column order of the creation and compiled insert SQL: id first, then
	 * created, modified and the six stop fields.
	 */
	public static final IProperty[] allColumnProperties = {
			idProperty,
			createdProperty,
			modifiedProperty,
			areasCodeProperty,
			shinkansenLineIdProperty,
			codeProperty,
			nameProperty,
			latitudeProperty,
			longitudeProperty };

	/**
	 * Non-unique index named i_shinkansen_stops1 over (areasCode, shinkansenLineId), supporting
	 * lookups by area and line together.
	 */
	public static final IndexProperty<ShinkansenStop> areasAndLineIndex = new IndexProperty<>("i_shinkansen_stops1", false, ShinkansenStop.class, areasCodeProperty, shinkansenLineIdProperty);

	private final DateConverter dateConverter;

	public ShinkansenStopAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
		// The cast requires the holder's converter for Date to be a DateConverter; all
		// created/modified binding and loading depend on it.
		dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
	}

	static DateConverter getDateConverter(ShinkansenStopAdapter a) {
		return a.dateConverter;
	}

	@Override
	public final Class<ShinkansenStop> getModelClass() {
		return ShinkansenStop.class;
	}

	@Override
	public final String getTableName() {
		// Backtick-quoted so the name can be placed straight into SQL.
		return "`shinkansen_stops`";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return allColumnProperties;
	}

	@Override
	public final String getInsertStatementQuery() {
		// The id is left out (eight placeholders) so SQLite picks the key; bindInsertStatement
		// fills positions 1 to 8 when called with start 0.
		return "INSERT INTO `shinkansen_stops`(`created`,`modified`,`areasCode`,`shinkansenLineId`,`code`,`name`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?)";
	}

	@Override
	public final ModelSaver<ShinkansenStop> createSingleModelSaver() {
		return new AutoIncrementModelSaver<>();
	}

	@Override
	public final String getCompiledStatementQuery() {
		// The compiled form includes id as the first of nine placeholders; bindStatement binds id
		// at 1 and then calls bindInsertStatement with start 1, shifting the other columns to
		// positions 2 to 9.
		return "INSERT INTO `shinkansen_stops`(`id`,`created`,`modified`,`areasCode`,`shinkansenLineId`,`code`,`name`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		// Ten placeholders: the nine SET values plus id again for the WHERE clause, which
		// bindUpdateStatement binds at positions 1 and 10.
		return "UPDATE `shinkansen_stops` SET `id`=?,`created`=?,`modified`=?,`areasCode`=?,`shinkansenLineId`=?,`code`=?,`name`=?,`latitude`=?,`longitude`=? WHERE `id`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `shinkansen_stops` WHERE `id`=?";
	}

	@Override
	public final String getCreationQuery() {
		// created and modified are NOT NULL ON CONFLICT FAIL, so saving a model with either one
		// null makes the statement fail; the other columns accept NULL.
		return "CREATE TABLE IF NOT EXISTS `shinkansen_stops`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `areasCode` TEXT, `shinkansenLineId` INTEGER, `code` TEXT, `name` TEXT, `latitude` TEXT, `longitude` TEXT)";
	}

	@Override
	public void updateAutoIncrement(ShinkansenStop model, Number id) {
		// Stores the row id SQLite assigned after an insert; longValue() converts whichever Number
		// type the saver passes into a long.
		model.id = id.longValue();
	}

	@Override
	public Number getAutoIncrementingId(ShinkansenStop model) {
		return model.id;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public void bindToContentValues(ContentValues contentValues, ShinkansenStop model) {
		toContentValues(contentValues, model);
	}

	@Override
	public void bindToInsertValues(ContentValues values, ShinkansenStop model) {
		putInsertValues(values, model);
	}

	public final void toContentValues(ContentValues values, ShinkansenStop model) {
		// Full column set for ContentValues: id plus everything putInsertValues writes.
		values.put("`id`", model.id);
		putInsertValues(values, model);
	}

	@Override
	public void bindToStatement(DatabaseStatement sqLiteStatement, ShinkansenStop model) {
		bindStatement(sqLiteStatement, model);
	}

	@Override
	public void bindToInsertStatement(DatabaseStatement sqLiteStatement, ShinkansenStop model, int start) {
		bindInsertStatement(sqLiteStatement, model, start);
	}

	public final void bindStatement(DatabaseStatement values, ShinkansenStop model) {
		values.bindLong(1, model.id);
		bindInsertStatement(values, model, 1);
	}

	/**
	 * start shifts every position: 0 for the id-less insert, 1 when called from bindStatement
	 * after id is bound.
	 */
	public final void bindInsertStatement(DatabaseStatement values, ShinkansenStop model, final int start) {
		// Null dates bind SQL NULL instead of going through dateConverter.
		values.bindNumberOrNull(1 + start, model.created != null ? dateConverter.getDBValue(model.created) : null);
		values.bindNumberOrNull(2 + start, model.modified != null ? dateConverter.getDBValue(model.modified) : null);
		values.bindStringOrNull(3 + start, model.areasCode);
		values.bindNumberOrNull(4 + start, model.shinkansenLineId);
		values.bindStringOrNull(5 + start, model.code);
		values.bindStringOrNull(6 + start, model.name);
		values.bindStringOrNull(7 + start, model.latitude);
		values.bindStringOrNull(8 + start, model.longitude);
	}

	@Override
	public void bindToUpdateStatement(DatabaseStatement sqLiteStatement, ShinkansenStop model) {
		bindUpdateStatement(sqLiteStatement, model);
	}

	public final void bindUpdateStatement(DatabaseStatement values, ShinkansenStop model) {
		values.bindLong(1, model.id);
		values.bindNumberOrNull(2, model.created != null ? dateConverter.getDBValue(model.created) : null);
		values.bindNumberOrNull(3, model.modified != null ? dateConverter.getDBValue(model.modified) : null);
		values.bindStringOrNull(4, model.areasCode);
		values.bindNumberOrNull(5, model.shinkansenLineId);
		values.bindStringOrNull(6, model.code);
		values.bindStringOrNull(7, model.name);
		values.bindStringOrNull(8, model.latitude);
		values.bindStringOrNull(9, model.longitude);
		values.bindLong(10, model.id);
	}

	@Override
	public void bindToDeleteStatement(DatabaseStatement sqLiteStatement, ShinkansenStop model) {
		bindDeleteStatement(sqLiteStatement, model);
	}

	public final void bindDeleteStatement(DatabaseStatement values, ShinkansenStop model) {
		values.bindLong(1, model.id);
	}

	public final void putInsertValues(ContentValues values, ShinkansenStop model) {
		values.put("`created`", model.created != null ? dateConverter.getDBValue(model.created) : null);
		values.put("`modified`", model.modified != null ? dateConverter.getDBValue(model.modified) : null);
		values.put("`areasCode`", model.areasCode);
		values.put("`shinkansenLineId`", model.shinkansenLineId);
		values.put("`code`", model.code);
		values.put("`name`", model.name);
		values.put("`latitude`", model.latitude);
		values.put("`longitude`", model.longitude);
	}

	public final void loadRow(FlowCursor cursor, ShinkansenStop model) {
		// Reads id by column name, falling back to the cursor's default when the column is absent
		// or NULL.
		model.id = cursor.getLongOrDefault("id");
		final int index_created = cursor.getColumnIndex("created");
		// Index -1 means the cursor lacks the column; that case and a NULL value both go to
		// getModelValue(null), so the converter decides the result instead of a direct null
		// assignment.
		if (index_created != -1 && !cursor.isNull(index_created)) {
			model.created = dateConverter.getModelValue(cursor.getLong(index_created));
		} else {
			model.created = dateConverter.getModelValue(null);
		}
		final int index_modified = cursor.getColumnIndex("modified");
		if (index_modified != -1 && !cursor.isNull(index_modified)) {
			model.modified = dateConverter.getModelValue(cursor.getLong(index_modified));
		} else {
			model.modified = dateConverter.getModelValue(null);
		}
		model.areasCode = cursor.getStringOrDefault("areasCode");
		// The explicit null default keeps a missing or NULL line id as null, matching the Long
		// field.
		model.shinkansenLineId = cursor.getLongOrDefault("shinkansenLineId", null);
		model.code = cursor.getStringOrDefault("code");
		model.name = cursor.getStringOrDefault("name");
		model.latitude = cursor.getStringOrDefault("latitude");
		model.longitude = cursor.getStringOrDefault("longitude");
	}

	@Override
	public void loadFromCursor(FlowCursor cursor, ShinkansenStop model) {
		loadRow(cursor, model);
	}

	@Override
	public final ShinkansenStop newInstance() {
		return new ShinkansenStop();
	}

	@Override
	public boolean exists(ShinkansenStop model, DatabaseWrapper database) {
		return rowExists(model, database);
	}

	public final Number idOf(ShinkansenStop model) {
		return model.id;
	}

	@Override
	public OperatorGroup getPrimaryConditionClause(ShinkansenStop model) {
		return getPrimaryClause(model);
	}

	public final boolean rowExists(ShinkansenStop model, DatabaseWrapper database) {
		// Short-circuits for an id of 0 or below, reporting an unsaved model as absent without
		// querying; otherwise it checks for a row matching the id.
		return model.id > 0 && SQLite.selectCountOf().from(ShinkansenStop.class).where(getPrimaryClause(model)).hasData(database);
	}

	public final OperatorGroup getPrimaryClause(ShinkansenStop model) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(idProperty.eq(model.id));
		return clause;
	}

	/**
	 * Same effect as updateAutoIncrement: the given key is stored on model.id as a long.
	 */
	public final void setAutoIncrementId(ShinkansenStop model, Number id) {
		model.id = id.longValue();
	}

	@Override
	public final Property getProperty(String name) {
		// Names are quoted first, so both "code" and "`code`" resolve to codeProperty; any name
		// not listed throws IllegalArgumentException.
		name = QueryBuilder.quoteIfNeeded(name);
		switch (name) {
			case "`id`":
				return idProperty;
			case "`created`":
				return createdProperty;
			case "`modified`":
				return modifiedProperty;
			case "`areasCode`":
				return areasCodeProperty;
			case "`shinkansenLineId`":
				return shinkansenLineIdProperty;
			case "`code`":
				return codeProperty;
			case "`name`":
				return nameProperty;
			case "`latitude`":
				return latitudeProperty;
			case "`longitude`":
				return longitudeProperty;
			default:
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}
}
