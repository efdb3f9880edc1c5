/*
 * A DBFlow model adapter that maps DeletableAppModel onto the welcab_images table. The model's id
 * maps to the auto-increment key, firstValue to welcabType and secondValue to thumbnailUrl. DBFlow
 * calls the overridden methods to get SQL text, to bind model values into statements and
 * ContentValues, and to read rows back from a cursor. The bind helpers must keep their parameter
 * positions matched to the column order in the query strings. The insert statement leaves out id
 * so SQLite assigns it, and the AutoIncrementModelSaver then writes the new key back through
 * updateAutoIncrement.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class WelcabImageAdapter extends ModelAdapter<DeletableAppModel> {

	/**
	 * These properties are declared on DeletableAppModel, so queries built from them, such as the
	 * exists check, target that model's table mapping.
	 */
	public static final Property<Long> idProperty = new Property<Long>(DeletableAppModel.class, "id");

	public static final Property<String> welcabTypeProperty = new Property<String>(DeletableAppModel.class, "welcabType");

	public static final Property<String> thumbnailUrlProperty = new Property<String>(DeletableAppModel.class, "thumbnailUrl");

	/**
	 * Kept in the same order as the columns in the compiled insert query: id, then welcabType,
	 * then thumbnailUrl.
	 */
	public static final IProperty[] allColumnProperties = new IProperty[]{
			idProperty, welcabTypeProperty, thumbnailUrlProperty};

	@Override
	public final IProperty[] getAllColumnProperties() {
		return allColumnProperties;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	public WelcabImageAdapter(DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
	}

	@Override
	public final Class<DeletableAppModel> getModelClass() {
		return DeletableAppModel.class;
	}

	@Override
	public final String getTableName() {
		return "`welcab_images`";
	}

	@Override
	public final Property getProperty(String columnName) {
		// Quoting first lets both "id" and "`id`" reach the same case. An unknown name throws
		// instead of returning null.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
			case "`welcabType`": {
				return welcabTypeProperty;
			}
			case "`id`": {
				return idProperty;
			}
			case "`thumbnailUrl`": {
				return thumbnailUrlProperty;
			}
			default: {
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
			}
		}
	}

	public final Number getIdNumber(DeletableAppModel model) {
		return model.id;
	}

	@Override
	public void updateAutoIncrement(DeletableAppModel model, Number id) {
		setAutoIncrementId(model, id);
	}

	public final void setAutoIncrementId(DeletableAppModel model, Number id) {
		// Narrows whatever Number DBFlow supplies to a long before storing it in the model.
		model.id = id.longValue();
	}

	@Override
	public Number getAutoIncrementingId(DeletableAppModel model) {
		return getIdNumber(model);
	}

	@Override
	public final ModelSaver<DeletableAppModel> createSingleModelSaver() {
		// Uses the auto-increment saver so a plain insert runs without id and the generated key is
		// copied back into the model.
		return new AutoIncrementModelSaver<>();
	}

	@Override
	public void bindToContentValues(ContentValues contentValues, DeletableAppModel model) {
		putIdAndColumns(contentValues, model);
	}

	@Override
	public void bindToDeleteStatement(DatabaseStatement databaseStatement, DeletableAppModel model) {
		bindIdForDelete(databaseStatement, model);
	}

	@Override
	public void bindToInsertStatement(DatabaseStatement databaseStatement, DeletableAppModel model, int start) {
		// start is the offset DBFlow supplies. With start 0 the two texts go to positions 1 and 2
		// of the id-less insert, and with start 1 they go to 2 and 3 after the id.
		bindStringColumns(databaseStatement, model, start);
	}

	@Override
	public void bindToInsertValues(ContentValues contentValues, DeletableAppModel model) {
		putColumns(contentValues, model);
	}

	public final void bindStringColumns(DatabaseStatement databaseStatement,
			DeletableAppModel model, int start) {
		// bindStringOrNull binds SQL NULL for a null value, so null texts are stored as NULL.
		databaseStatement.bindStringOrNull(1 + start, model.firstValue);
		databaseStatement.bindStringOrNull(2 + start, model.secondValue);
	}

	public final void putColumns(ContentValues contentValues,
			DeletableAppModel model) {
		contentValues.put("`welcabType`", model.firstValue);
		contentValues.put("`thumbnailUrl`", model.secondValue);
	}

	@Override
	public void bindToStatement(DatabaseStatement databaseStatement, DeletableAppModel model) {
		bindInsertColumns(databaseStatement, model);
	}

	public final void putIdAndColumns(ContentValues contentValues,
			DeletableAppModel model) {
		contentValues.put("`id`", model.id);
		putColumns(contentValues, model);
	}

	public final void bindIdForDelete(DatabaseStatement databaseStatement,
			DeletableAppModel model) {
		// Matches the single placeholder in the delete query, which removes the row whose id
		// equals the model's id.
		databaseStatement.bindLong(1, model.id);
	}

	public final void bindInsertColumns(DatabaseStatement databaseStatement,
			DeletableAppModel model) {
		databaseStatement.bindLong(1, model.id);
		// Fills the three placeholders of the compiled insert: the id at position 1, then the two
		// texts at positions 2 and 3.
		bindStringColumns(databaseStatement, model, 1);
	}

	@Override
	public void bindToUpdateStatement(DatabaseStatement databaseStatement, DeletableAppModel model) {
		bindUpdateColumns(databaseStatement, model);
	}

	public final void bindUpdateColumns(DatabaseStatement databaseStatement,
			DeletableAppModel model) {
		// The update query uses four placeholders. The id is bound twice: once at position 1 to
		// set it, and again at position 4 for the WHERE clause.
		databaseStatement.bindLong(1, model.id);
		databaseStatement.bindStringOrNull(2, model.firstValue);
		databaseStatement.bindStringOrNull(3, model.secondValue);
		databaseStatement.bindLong(4, model.id);
	}

	@Override
	public boolean exists(DeletableAppModel model, DatabaseWrapper wrapper) {
		return existsById(model, wrapper);
	}

	public final boolean existsById(DeletableAppModel model,
			DatabaseWrapper wrapper) {
		// An id of zero or less short-circuits to false without a query, so a model that was never
		// saved never counts as existing.
		return model.id > 0
				&& SQLite.selectCountOf()
				.from(DeletableAppModel.class).where(buildPrimaryConditionClause(model))
				.hasData(wrapper);
	}

	public final OperatorGroup buildPrimaryConditionClause(DeletableAppModel model) {
		OperatorGroup clause = OperatorGroup.clause();
		// The key condition uses id alone, matching the single-column primary key.
		clause.and(idProperty.eq(model.id));
		return clause;
	}

	@Override
	public OperatorGroup getPrimaryConditionClause(DeletableAppModel model) {
		return buildPrimaryConditionClause(model);
	}

	@Override
	public final String getCompiledStatementQuery() {
		// Unlike the plain insert query, this form includes id, so it can write a model that
		// already has a key.
		return "INSERT INTO `welcab_images`(`id`,`welcabType`,`thumbnailUrl`) VALUES (?,?,?)";
	}

	@Override
	public final String getCreationQuery() {
		// IF NOT EXISTS lets table creation run again without failing when the table is already
		// there.
		return "CREATE TABLE IF NOT EXISTS `welcab_images`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `welcabType` TEXT, `thumbnailUrl` TEXT)";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `welcab_images` WHERE `id`=?";
	}

	@Override
	public final String getInsertStatementQuery() {
		// Leaves out id so SQLite's AUTOINCREMENT assigns the next key.
		return "INSERT INTO `welcab_images`(`welcabType`,`thumbnailUrl`) VALUES (?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `welcab_images` SET `id`=?,`welcabType`=?,`thumbnailUrl`=? WHERE `id`=?";
	}

	@Override
	public void loadFromCursor(FlowCursor cursor, DeletableAppModel model) {
		readFromCursor(cursor, model);
	}

	public final void readFromCursor(FlowCursor cursor, DeletableAppModel model) {
		// The OrDefault readers fall back to a default value when a column is missing or null,
		// instead of throwing.
		model.id = cursor.getLongOrDefault("id");
		model.firstValue = cursor.getStringOrDefault("welcabType");
		model.secondValue = cursor.getStringOrDefault("thumbnailUrl");
	}

	@Override
	public final DeletableAppModel newInstance() {
		return new DeletableAppModel();
	}
}
