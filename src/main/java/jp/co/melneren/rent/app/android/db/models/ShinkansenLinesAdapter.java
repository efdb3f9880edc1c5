/*
 * Maps `SeasonPeriodRow` objects to the `shinkansen_lines` table for DBFlow. It supplies the SQL
 * text, binds fields to statement parameters, fills `ContentValues`, and reads cursor rows back.
 * Model fields `condition`, `from` and `to` map to columns `areasCode`, `code` and `name`, and
 * every write and read path keeps that pairing. Dates go through the `DateConverter` taken from
 * the `DatabaseHolder` in the constructor. `id` is the auto-increment primary key, used for
 * update, delete and existence checks.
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
 * This is generated code. Please do not modify. If forced to, please turn off force generation.
 */
public final class ShinkansenLinesAdapter extends ModelAdapter<SeasonPeriodRow> {
	/**
	 * Column references used by DBFlow query builders; `getProperty` resolves column names to
	 * these same objects.
	 */
	public static final Property idProperty = new Property<SeasonPeriodRow>(SeasonPeriodRow.class, "id");

	/**
	 * Static access to the instance's converter so the anonymous getters below, created in a
	 * static context, can reach it.
	 */
	static DateConverter getDateConverter(ShinkansenLinesAdapter adapter) {
		return adapter.dateConverter;
	}

	/**
	 * Resolves the converter at use time by asking `FlowManager` for the registered adapter of the
	 * model class, which must be this adapter type or the cast fails.
	 */
	public static final TypeConvertedProperty createdProperty = new TypeConvertedProperty<Date, Long>(SeasonPeriodRow.class, "created", true, new TypeConvertedProperty.TypeConverterGetter() {
		@Override
		public TypeConverter getTypeConverter(Class modelClass) {
			return getDateConverter((ShinkansenLinesAdapter)FlowManager.getInstanceAdapter(modelClass));
		}
	});

	public static final TypeConvertedProperty modifiedProperty = new TypeConvertedProperty<Date, Long>(SeasonPeriodRow.class, "modified", true, new TypeConvertedProperty.TypeConverterGetter() {
		@Override
		public TypeConverter getTypeConverter(Class modelClass) {
			return getDateConverter((ShinkansenLinesAdapter)FlowManager.getInstanceAdapter(modelClass));
		}
	});

	public static final Property areasCodeProperty = new Property<SeasonPeriodRow>(SeasonPeriodRow.class, "areasCode");

	public static final Property codeProperty = new Property<SeasonPeriodRow>(SeasonPeriodRow.class, "code");

	public static final Property nameProperty = new Property<SeasonPeriodRow>(SeasonPeriodRow.class, "name");

	/**
	 * Order matches the column order in `getCompiledStatementQuery` and the creation query.
	 */
	public static final IProperty[] allColumnProperties =  {
		idProperty, createdProperty, modifiedProperty, areasCodeProperty, codeProperty, nameProperty	};

	/**
	 * Non-unique index on `areasCode`; `codeIndex` below does the same for `code`.
	 */
	public static final IndexProperty areasCodeIndex = new IndexProperty<SeasonPeriodRow>("i_shinkansen_lines1", false, SeasonPeriodRow.class, areasCodeProperty);

	public static final IndexProperty codeIndex = new IndexProperty<SeasonPeriodRow>("i_shinkansen_lines2", false, SeasonPeriodRow.class, codeProperty);

	/**
	 * Converts `Date` to and from its stored number; every date bind and read goes through it.
	 */
	private final DateConverter dateConverter;

	public ShinkansenLinesAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
		// Assumes the holder registers a `DateConverter` for `Date`; any other converter type
		// fails this cast.
		dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
	}

	@Override
	public final Class<SeasonPeriodRow> getModelClass() {
		return SeasonPeriodRow.class;
	}

	@Override
	public final String getTableName() {
		return "`shinkansen_lines`";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return allColumnProperties;
	}

	@Override
	public void bindToInsertStatement(DatabaseStatement statement, SeasonPeriodRow model, int start) {
		bindInsertStatementAt(statement, model, start);
	}

	@Override
	public void bindToUpdateStatement(DatabaseStatement statement, SeasonPeriodRow model) {
		bindUpdateStatement(statement, model);
	}

	@Override
	public void bindToDeleteStatement(DatabaseStatement statement, SeasonPeriodRow model) {
		// Delete binds only `id`, matching the single placeholder in `getDeleteStatementQuery`.
		bindIdToStatement(statement, model);
	}

	public final void bindIdToStatement(DatabaseStatement statement, SeasonPeriodRow model) {
		statement.bindLong(1, model.id);
	}

	@Override
	public final ModelSaver createSingleModelSaver() {
		// The auto-increment saver lets the database assign `id` on insert and then writes it back
		// through `updateAutoIncrement`.
		return new AutoIncrementModelSaver<SeasonPeriodRow>();
	}

	/**
	 * Binds the five non-id columns at `idx`+1 to `idx`+5. With `idx` 0 that fills placeholders
	 * 1–5 of `getInsertStatementQuery`; with `idx` 1 it fills 2–6 after `id`.
	 */
	public final void bindInsertStatementAt(DatabaseStatement statement, SeasonPeriodRow model, int idx) {
		Date created = model.created;
		// A null date binds SQL NULL, which the NOT NULL ON CONFLICT FAIL constraint on `created`
		// and `modified` rejects.
		statement.bindNumberOrNull(idx + 1, created != null ? dateConverter.getDBValue(created) : null);

		Date modified = model.modified;
		statement.bindNumberOrNull(idx + 2, modified != null ? dateConverter.getDBValue(modified) : null);

		// `condition` goes to the `areasCode` placeholder; `from` and `to` below go to `code` and
		// `name`.
		statement.bindStringOrNull(idx + 3, model.condition);

		statement.bindStringOrNull(idx + 4, model.from);

		statement.bindStringOrNull(idx + 5, model.to);
	}

	public final void bindFullStatement(DatabaseStatement statement, SeasonPeriodRow model) {
		statement.bindLong(1, model.id);
		// `id` takes placeholder 1, so the remaining columns start at 2 to match
		// `getCompiledStatementQuery`.
		bindInsertStatementAt(statement, model, 1);
	}

	public final void bindUpdateStatement(DatabaseStatement statement, SeasonPeriodRow model) {
		// Placeholders 1–6 are the SET values; 7 is the WHERE `id`, so the row keeps its id.
		statement.bindLong(1, model.id);
		Date created = model.created;
		statement.bindNumberOrNull(2, created != null ? dateConverter.getDBValue(created) : null);

		Date modified = model.modified;
		statement.bindNumberOrNull(3, modified != null ? dateConverter.getDBValue(modified) : null);

		statement.bindStringOrNull(4, model.condition);

		statement.bindStringOrNull(5, model.from);

		statement.bindStringOrNull(6, model.to);
		statement.bindLong(7, model.id);
	}

	/**
	 * Leaves out `id`, which suits inserts where the database assigns it; `toContentValuesWithId`
	 * adds it first.
	 */
	public final void putValues(ContentValues values, SeasonPeriodRow model) {
		Date created = model.created;
		values.put("`created`", (created != null ? dateConverter.getDBValue(created) : null));

		Date modified = model.modified;
		values.put("`modified`", (modified != null ? dateConverter.getDBValue(modified) : null));

		values.put("`areasCode`", model.condition);

		values.put("`code`", model.from);

		values.put("`name`", model.to);
	}

	@Override
	public void bindToInsertValues(ContentValues values, SeasonPeriodRow model) {
		putValues(values, model);
	}

	@Override
	public void bindToContentValues(ContentValues values, SeasonPeriodRow model) {
		toContentValuesWithId(values, model);
	}

	@Override
	public void bindToStatement(DatabaseStatement statement, SeasonPeriodRow model) {
		bindFullStatement(statement, model);
	}

	public final void toContentValuesWithId(ContentValues values, SeasonPeriodRow model) {
		values.put("`id`", model.id);
		putValues(values, model);
	}

	@Override
	public boolean exists(SeasonPeriodRow model, DatabaseWrapper wrapper) {
		// Existence is checked by primary key only.
		return hasRecord(model, wrapper);
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	public final void setAutoIncrementId(SeasonPeriodRow model,  Number newId) {
		// Narrows any `Number` returned by the database to a long.
		model.id = newId.longValue();
	}

	public final Number getIdValue(SeasonPeriodRow model) {
		return model.id;
	}

	@Override
	public Number getAutoIncrementingId(SeasonPeriodRow model) {
		return getIdValue(model);
	}

	@Override
	public void updateAutoIncrement(SeasonPeriodRow model, Number newId) {
		setAutoIncrementId(model, newId);
	}

	@Override
	public final String getCreationQuery() {
		// Date columns are declared TEXT but receive the converter's numeric value on write and
		// are read back with `getLong`.
		return "CREATE TABLE IF NOT EXISTS `shinkansen_lines`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT NOT NULL ON CONFLICT FAIL, `modified` TEXT NOT NULL ON CONFLICT FAIL, `areasCode` TEXT, `code` TEXT, `name` TEXT)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		// Includes `id` explicitly, unlike `getInsertStatementQuery`, which leaves it to
		// auto-increment.
		return "INSERT INTO `shinkansen_lines`(`id`,`created`,`modified`,`areasCode`,`code`,`name`) VALUES (?,?,?,?,?,?)";
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT INTO `shinkansen_lines`(`created`,`modified`,`areasCode`,`code`,`name`) VALUES (?,?,?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		// SET includes `id` again, bound to the same value as the WHERE clause.
		return "UPDATE `shinkansen_lines` SET `id`=?,`created`=?,`modified`=?,`areasCode`=?,`code`=?,`name`=? WHERE `id`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `shinkansen_lines` WHERE `id`=?";
	}

	public final boolean hasRecord(SeasonPeriodRow model, DatabaseWrapper wrapper) {
		// An id of 0 or less means an unsaved row, so this returns false without running a count
		// query.
		return model.id > 0 && SQLite.selectCountOf().from(SeasonPeriodRow.class).where(buildPrimaryCondition(model)).hasData(wrapper);
	}

	@Override
	public final SeasonPeriodRow newInstance() {
		return new SeasonPeriodRow();
	}

	public final void readCursor(FlowCursor cursor, SeasonPeriodRow model) {
		// A missing or null column falls back to the cursor's default value instead of failing.
		model.id = cursor.getLongOrDefault("id");
		int indexcreated = cursor.getColumnIndex("created");
		// Column index -1 means the cursor lacks the column; that case and SQL NULL both go
		// through the converter with null.
		if(indexcreated != -1 && !cursor.isNull(indexcreated)) {
			model.created = dateConverter.getModelValue(cursor.getLong(indexcreated));
		}
		else {
			model.created = dateConverter.getModelValue(null);
		}
		int indexmodified = cursor.getColumnIndex("modified");
		if(indexmodified != -1 && !cursor.isNull(indexmodified)) {
			model.modified = dateConverter.getModelValue(cursor.getLong(indexmodified));
		}
		else {
			model.modified = dateConverter.getModelValue(null);
		}
		// Reads columns back into the same fields used when writing: `areasCode` into `condition`,
		// `code` into `from`, `name` into `to`.
		model.condition = cursor.getStringOrDefault("areasCode");
		model.from = cursor.getStringOrDefault("code");
		model.to = cursor.getStringOrDefault("name");
	}

	@Override
	public void loadFromCursor(FlowCursor cursor, SeasonPeriodRow model) {
		readCursor(cursor, model);
	}

	/**
	 * Builds `` `id`=model.id ``, used by `hasRecord` and DBFlow's primary-key operations.
	 */
	public final OperatorGroup buildPrimaryCondition(SeasonPeriodRow model) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(idProperty.eq(model.id));
		return clause;
	}

	@Override
	public OperatorGroup getPrimaryConditionClause(SeasonPeriodRow model) {
		return buildPrimaryCondition(model);
	}

	@Override
	public final Property getProperty(String columnName) {
		// Adds backquotes when absent, so "code" and "`code`" both resolve to `codeProperty`.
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
			case "`areasCode`": {
				return areasCodeProperty;
			}
			case "`code`": {
				return codeProperty;
			}
			case "`name`": {
				return nameProperty;
			}
			default: {
				// Names outside this table's six columns throw instead of returning null.
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
			}
		}
	}

}
