/*
 * Converts ReserveDatas objects to and from rows of reserve_datas for DBFlow. The insert,
 * compiled-insert and update SQL strings are built once, when the class loads, from COLUMNS by
 * columnList and placeholders. Every write path turns the model into one ordered array through
 * values. bindValues then places that array into a prepared statement at an offset that leaves
 * room for id, or putValues copies it into ContentValues. Reads go the other way in
 * loadFromCursor, by column name, and the three type converters taken from the DatabaseHolder in
 * the constructor are shared by every call after that.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.CalendarConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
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

import java.util.Calendar;
import java.util.Date;

/**
 * Maps ReserveDatas objects to rows of the `reserve_datas` table. COLUMNS, the creation SQL,
 * ALL_COLUMN_PROPERTIES, bindValues, putValues and loadFromCursor list the same columns in the
 * same order; the statements are built from COLUMNS. The last eight columns are the ones the
 * class revision and CORE migrations add, in the order they add them.
 */
public final class ReserveDatasAdapter extends ModelAdapter<ReserveDatas> {

    /**
     * Every column but id, in table order.
     */
    private static final String[] COLUMNS = {
            "created", "modified", "reservationNo", "memberId", "reserveState", "reserveDataType",
            "startDateTime", "startRStore", "startStore", "returnDateTime", "returnRStore", "returnStore",
            "classCode", "carCode", "carCount", "carNameAssign", "welcabType",
            "conditionSmokeFlg", "conditionFourwdFlg", "conditionAtFlg",
            "arrivalTransCode", "arrivalTransNo", "deptTransCode", "deptTransNo",
            "requestReserveFlg", "reservationStatus", "reservationStatusForDisp", "paymentMethod",
            "responsibility", "totalAmount", "entryDate", "seq", "deleteFlg",
            "localClass",
            "neoCoreFlg", "modAllowflg", "carConditionStudLess", "requestReserveCloseFlg",
            "webReserveMessage", "reserveRoute", "operationalFlg"
    };

    /**
     * Table creation SQL statement
     */
    public static final String CREATION_SQL = "CREATE TABLE IF NOT EXISTS `reserve_datas`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` INTEGER NOT NULL ON CONFLICT FAIL, `modified` INTEGER NOT NULL ON CONFLICT FAIL, `reservationNo` TEXT, `memberId` TEXT, `reserveState` TEXT, `reserveDataType` TEXT, `startDateTime` INTEGER, `startRStore` TEXT, `startStore` TEXT, `returnDateTime` INTEGER, `returnRStore` TEXT, `returnStore` TEXT, `classCode` TEXT, `carCode` TEXT, `carCount` INTEGER, `carNameAssign` INTEGER, `welcabType` INTEGER, `conditionSmokeFlg` INTEGER, `conditionFourwdFlg` INTEGER, `conditionAtFlg` INTEGER, `arrivalTransCode` TEXT, `arrivalTransNo` TEXT, `deptTransCode` TEXT, `deptTransNo` TEXT, `requestReserveFlg` INTEGER, `reservationStatus` INTEGER, `reservationStatusForDisp` TEXT, `paymentMethod` INTEGER, `responsibility` INTEGER, `totalAmount` INTEGER, `entryDate` INTEGER, `seq` TEXT, `deleteFlg` INTEGER, `localClass` TEXT, `neoCoreFlg` INTEGER, `modAllowflg` INTEGER, `carConditionStudLess` INTEGER, `requestReserveCloseFlg` INTEGER, `webReserveMessage` TEXT, `reserveRoute` TEXT, `operationalFlg` TEXT)";

    /**
     * Plain insert without id, so SQLite assigns one through AUTOINCREMENT. It has COLUMNS.length
     * placeholders, 41, which bindToInsertStatement fills.
     */
    private static final String INSERT_SQL = "INSERT INTO `reserve_datas`(" + columnList(COLUMNS, "") + ") VALUES (" + placeholders(COLUMNS.length) + ")";

    /**
     * Same insert with id as the first column, so it has 42 placeholders. bindToStatement puts id
     * at index 1 and the columns at 2 through 42.
     */
    private static final String COMPILED_SQL = "INSERT INTO `reserve_datas`(`id`," + columnList(COLUMNS, "") + ") VALUES (" + placeholders(COLUMNS.length + 1) + ")";

    /**
     * id is set to itself and selects the row, so an update never changes a row's id.
     */
    private static final String UPDATE_SQL = "UPDATE `reserve_datas` SET `id`=?," + columnList(COLUMNS, "=?") + " WHERE `id`=?";

    /**
     * Order follows the table's column order, with id first.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {
            ReserveDatasColumns.id,
            ReserveDatasColumns.historyOrder,
            ReserveDatasColumns.updatedAt,
            ReserveDatasColumns.reservationNo,
            ReserveDatasColumns.memberId,
            ReserveDatasColumns.reserveState,
            ReserveDatasColumns.reserveDataType,
            ReserveDatasColumns.startDateTime,
            ReserveDatasColumns.startRStore,
            ReserveDatasColumns.startStore,
            ReserveDatasColumns.returnDateTime,
            ReserveDatasColumns.returnRStore,
            ReserveDatasColumns.returnStore,
            ReserveDatasColumns.classCode,
            ReserveDatasColumns.carCode,
            ReserveDatasColumns.carCount,
            ReserveDatasColumns.carNameAssign,
            ReserveDatasColumns.welcabType,
            ReserveDatasColumns.conditionSmokeFlg,
            ReserveDatasColumns.conditionFourwdFlg,
            ReserveDatasColumns.conditionAtFlg,
            ReserveDatasColumns.arrivalTransCode,
            ReserveDatasColumns.arrivalTransNo,
            ReserveDatasColumns.deptTransCode,
            ReserveDatasColumns.deptTransNo,
            ReserveDatasColumns.requestReserveFlg,
            ReserveDatasColumns.reservationStatus,
            ReserveDatasColumns.reservationStatusForDisp,
            ReserveDatasColumns.paymentMethod,
            ReserveDatasColumns.responsibility,
            ReserveDatasColumns.totalAmount,
            ReserveDatasColumns.entryDate,
            ReserveDatasColumns.seq,
            ReserveDatasColumns.canceledAt,
            ReserveDatasColumns.classRuleLocalColumn,
            ReserveDatasColumns.coreReserveFlgColumn,
            ReserveDatasColumns.coreRouteFlgColumn,
            ReserveDatasColumns.coreOptionFlgColumn,
            ReserveDatasColumns.coreStatusFlgColumn,
            ReserveDatasColumns.coreRouteNameColumn,
            ReserveDatasColumns.routeAppColumn,
            ReserveDatasColumns.coreRouteCodeColumn
    };

    /**
     * Turns the Date fields created and modified into the Long values stored in their INTEGER
     * columns, and back.
     */
    private final DateConverter dateConverter;

    /**
     * Turns the Calendar fields startDateTime, returnDateTime and entryDate into stored Long
     * values, and back.
     */
    private final CalendarConverter calendarConverter;

    /**
     * Turns the Boolean flag fields into stored Integer values, and back.
     */
    private final BooleanConverter booleanConverter;

    /**
     * Each converter is looked up once by its Java type and cast. If the holder had a different
     * converter type registered for Date, Calendar or Boolean, the cast throws here, at
     * construction, before any statement is bound.
     */
    public ReserveDatasAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
        calendarConverter = (CalendarConverter) holder.getTypeConverterForClass(Calendar.class);
        booleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    /**
     * Package-level access to the converters held by a given adapter instance, so other code can
     * convert values exactly as this adapter stores them.
     */
    static DateConverter getDateConverter(ReserveDatasAdapter adapter) {
        return adapter.dateConverter;
    }

    static CalendarConverter getCalendarConverter(ReserveDatasAdapter adapter) {
        return adapter.calendarConverter;
    }

    static BooleanConverter getBooleanConverter(ReserveDatasAdapter adapter) {
        return adapter.booleanConverter;
    }

    /**
     * Wraps each name in backticks, appends the suffix and joins the results with commas. For
     * {"a","b"} and "=?" the result is "`a`=?,`b`=?"; with an empty suffix it is "`a`,`b`".
     */
    private static String columnList(String[] columns, String suffix) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            // The builder is empty only before the first column, so no comma leads the list and
            // each later column adds exactly one.
            sb.append(sb.length() == 0 ? "" : ",").append('`').append(column).append('`').append(suffix);
        }
        return sb.toString();
    }

    /**
     * Yields count question marks separated by commas, e.g. 3 gives "?,?,?". Because the builder
     * starts with one mark, a count of 0 or 1 still yields a single "?".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    @Override
    public final Class<ReserveDatas> getModelClass() {
        return ReserveDatas.class;
    }

    @Override
    public final String getTableName() {
        return "`reserve_datas`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final ReserveDatas newInstance() {
        return new ReserveDatas();
    }

    /**
     * Scans the properties in array order and returns the first whose string form matches. The
     * cast to Property assumes each entry in ALL_COLUMN_PROPERTIES is one.
     */
    @Override
    public final Property getProperty(String columnName) {
        // Either "reservationNo" or "`reservationNo`" is accepted. Any other name throws.
        for (IProperty property : ALL_COLUMN_PROPERTIES) {
            String name = property.toString();
            if (name.equals(columnName) || name.equals("`" + columnName + "`")) {
                return (Property) property;
            }
        }
        // Reached when nothing matched, which includes a name in a different case, since equals is
        // case-sensitive.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        return CREATION_SQL;
    }

    /**
     * start is the index just before the first column; with INSERT_SQL and start 0 the columns
     * fill indexes 1 to 41.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement stmt, ReserveDatas model, int start) {
        bindValues(stmt, model, start);
    }

    @Override
    public final void bindToStatement(DatabaseStatement stmt, ReserveDatas model) {
        // id at index 1, then every other column shifted up by one.
        stmt.bindLong(1, model.id);
        bindValues(stmt, model, 1);
    }

    /**
     * Fills UPDATE_SQL: index 1 is the SET id, indexes 2 to 42 are the columns, and the WHERE id
     * comes last.
     */
    @Override
    public final void bindToUpdateStatement(DatabaseStatement stmt, ReserveDatas model) {
        stmt.bindLong(1, model.id);
        bindValues(stmt, model, 1);
        // COLUMNS.length + 2 is 43 now and moves with COLUMNS, so the WHERE placeholder stays
        // after the last column if a column is added.
        stmt.bindLong(COLUMNS.length + 2, model.id);
    }

    /**
     * The delete statement has a single placeholder, the id.
     */
    @Override
    public final void bindToDeleteStatement(DatabaseStatement stmt, ReserveDatas model) {
        stmt.bindLong(1, model.id);
    }

    /**
     * Full row including id, for writes that keep the model's id.
     */
    @Override
    public final void bindToContentValues(ContentValues contentValues, ReserveDatas model) {
        contentValues.put("`id`", model.id);
        putValues(contentValues, model);
    }

    /**
     * Leaves id out so the database assigns it on insert.
     */
    @Override
    public void bindToInsertValues(ContentValues values, ReserveDatas model) {
        putValues(values, model);
    }

    /**
     * A saver suited to the auto-incrementing id column named by getAutoIncrementingColumnName;
     * new ids come back through updateAutoIncrement.
     */
    @Override
    public final ModelSaver<ReserveDatas> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final String getCompiledStatementQuery() {
        return COMPILED_SQL;
    }

    @Override
    public final String getUpdateStatementQuery() {
        return UPDATE_SQL;
    }

    @Override
    public final String getInsertStatementQuery() {
        return INSERT_SQL;
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `reserve_datas` WHERE `id`=?";
    }

    /**
     * Stores the id handed back after an insert; a Number of any kind is narrowed to long.
     */
    @Override
    public final void updateAutoIncrement(ReserveDatas model, Number id) {
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(ReserveDatas model) {
        return model.id;
    }

    /**
     * The count query runs only when the id is positive; getPrimaryConditionClause supplies its
     * WHERE, and hasData reports whether any row matched.
     */
    @Override
    public final boolean exists(ReserveDatas model, DatabaseWrapper wrapper) {
        // An id of 0 or below counts as unsaved. Otherwise a count by id decides.
        return model.id > 0 &&
                SQLite.selectCountOf()
                        .from(ReserveDatas.class)
                        .where(getPrimaryConditionClause(model))
                        .hasData(wrapper);
    }

    /**
     * A single equality on the primary key id, used by exists to find this model's row.
     */
    @Override
    public final OperatorGroup getPrimaryConditionClause(ReserveDatas model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(ReserveDatasColumns.id.eq(model.id));
        return clause;
    }

    /**
     * The column values in COLUMNS order, as they are stored: dates and calendars as the
     * converters' Long, Boolean flags as 1/0 or NULL.
     */
    private Object[] values(ReserveDatas model) {
        // created and modified come out null when the model's fields are null, and the table's NOT
        // NULL ON CONFLICT FAIL constraint then makes the insert or update fail. modAllowflg is
        // written as 1 or 0, never NULL. requestReserveCloseFlg is written exactly as the model
        // holds it.
        return new Object[]{
                model.created != null ? dateConverter.getDBValue(model.created) : null,
                model.modified != null ? dateConverter.getDBValue(model.modified) : null,
                model.reservationNo,
                model.memberId,
                model.reserveState,
                model.reserveDataType,
                model.startDateTime != null ? calendarConverter.getDBValue(model.startDateTime) : null,
                model.startRStore,
                model.startStore,
                model.returnDateTime != null ? calendarConverter.getDBValue(model.returnDateTime) : null,
                model.returnRStore,
                model.returnStore,
                model.classCode,
                model.carCode,
                model.carCount,
                booleanConverter.getDBValue(model.carNameAssign),
                model.welcabType,
                booleanConverter.getDBValue(model.conditionSmokeFlg),
                booleanConverter.getDBValue(model.conditionFourwdFlg),
                booleanConverter.getDBValue(model.conditionAtFlg),
                model.arrivalTransCode,
                model.arrivalTransNo,
                model.deptTransCode,
                model.deptTransNo,
                booleanConverter.getDBValue(model.requestReserveFlg),
                model.reservationStatus,
                model.reservationStatusForDisp,
                model.paymentMethod,
                model.responsibility,
                model.totalAmount,
                model.entryDate != null ? calendarConverter.getDBValue(model.entryDate) : null,
                model.seq,
                booleanConverter.getDBValue(model.deleteFlg),
                model.localClass,
                booleanConverter.getDBValue(model.neoCoreFlg),
                model.modAllowflg ? 1 : 0,
                booleanConverter.getDBValue(model.carConditionStudLess),
                model.requestReserveCloseFlg,
                model.webReserveMessage,
                model.reserveRoute,
                model.operationalFlg
        };
    }

    /**
     * Binds values(model) to indexes start + 1 onward, one per COLUMNS entry, so start 1 puts
     * created at 2.
     */
    public final void bindValues(DatabaseStatement statement, ReserveDatas model, int start) {
        Object[] values = values(model);
        for (int i = 0; i < values.length; i++) {
            // Nulls take this branch too, so every null becomes SQL NULL whatever the column's
            // declared type.
            if (values[i] instanceof String || values[i] == null) {
                statement.bindStringOrNull(i + 1 + start, (String) values[i]);
            } else {
                // Everything that is not a String or null must be a Number here for the cast to
                // succeed.
                statement.bindNumberOrNull(i + 1 + start, (Number) values[i]);
            }
        }
    }

    /**
     * Uses the same values array as bindValues, so statements and ContentValues always carry
     * identical converted values.
     */
    public final void putValues(ContentValues values, ReserveDatas model) {
        // Keys carry backticks, as in the statements. id is added only by bindToContentValues.
        Object[] columnValues = values(model);
        for (int i = 0; i < columnValues.length; i++) {
            String key = "`" + COLUMNS[i] + "`";
            // Numbers are widened to Long, so an Integer carCount of 2 is put as 2L and a Boolean
            // flag of true as 1L.
            if (columnValues[i] instanceof Number) {
                values.put(key, ((Number) columnValues[i]).longValue());
            } else {
                // A null value also lands here and is put as a null String, which keeps the key
                // present in the ContentValues.
                values.put(key, (String) columnValues[i]);
            }
        }
    }

    /**
     * Reads each column by name rather than position, so the order of columns in the cursor does
     * not matter.
     */
    @Override
    public final void loadFromCursor(FlowCursor cursor, ReserveDatas model) {
        // Columns that are missing from the cursor or hold NULL load as null, so partial
        // projections still load; modAllowflg, a plain flag, then allows changes.
        model.id = cursor.getLongOrDefault("id");
        // A NULL or absent created reaches the converter as the null default instead of 0.
        model.created = dateConverter.getModelValue(cursor.getLongOrDefault("created", null));
        model.modified = dateConverter.getModelValue(cursor.getLongOrDefault("modified", null));
        model.reservationNo = cursor.getStringOrDefault("reservationNo");
        model.memberId = cursor.getStringOrDefault("memberId");
        model.reserveState = cursor.getStringOrDefault("reserveState");
        model.reserveDataType = cursor.getStringOrDefault("reserveDataType");
        // Calendar columns take the same route as the dates, through calendarConverter, from a
        // Long that may be null.
        model.startDateTime = calendarConverter.getModelValue(cursor.getLongOrDefault("startDateTime", null));
        model.startRStore = cursor.getStringOrDefault("startRStore");
        model.startStore = cursor.getStringOrDefault("startStore");
        model.returnDateTime = calendarConverter.getModelValue(cursor.getLongOrDefault("returnDateTime", null));
        model.returnRStore = cursor.getStringOrDefault("returnRStore");
        model.returnStore = cursor.getStringOrDefault("returnStore");
        model.classCode = cursor.getStringOrDefault("classCode");
        model.carCode = cursor.getStringOrDefault("carCode");
        // Plain Integer columns keep null for NULL instead of turning it into 0.
        model.carCount = cursor.getIntOrDefault("carCount", null);
        model.carNameAssign = booleanConverter.getModelValue(cursor.getIntOrDefault("carNameAssign", null));
        model.welcabType = cursor.getIntOrDefault("welcabType", null);
        model.conditionSmokeFlg = booleanConverter.getModelValue(cursor.getIntOrDefault("conditionSmokeFlg", null));
        model.conditionFourwdFlg = booleanConverter.getModelValue(cursor.getIntOrDefault("conditionFourwdFlg", null));
        model.conditionAtFlg = booleanConverter.getModelValue(cursor.getIntOrDefault("conditionAtFlg", null));
        model.arrivalTransCode = cursor.getStringOrDefault("arrivalTransCode");
        model.arrivalTransNo = cursor.getStringOrDefault("arrivalTransNo");
        model.deptTransCode = cursor.getStringOrDefault("deptTransCode");
        model.deptTransNo = cursor.getStringOrDefault("deptTransNo");
        model.requestReserveFlg = booleanConverter.getModelValue(cursor.getIntOrDefault("requestReserveFlg", null));
        model.reservationStatus = cursor.getIntOrDefault("reservationStatus", null);
        model.reservationStatusForDisp = cursor.getStringOrDefault("reservationStatusForDisp");
        model.paymentMethod = cursor.getIntOrDefault("paymentMethod", null);
        model.responsibility = cursor.getIntOrDefault("responsibility", null);
        model.totalAmount = cursor.getIntOrDefault("totalAmount", null);
        model.entryDate = calendarConverter.getModelValue(cursor.getLongOrDefault("entryDate", null));
        model.seq = cursor.getStringOrDefault("seq");
        model.deleteFlg = booleanConverter.getModelValue(cursor.getIntOrDefault("deleteFlg", null));
        model.localClass = cursor.getStringOrDefault("localClass");
        model.neoCoreFlg = booleanConverter.getModelValue(cursor.getIntOrDefault("neoCoreFlg", null));
        // Only a stored 0 gives false; 1, 2 or NULL all give true, because the check compares the
        // value against 0 alone.
        model.modAllowflg = !Integer.valueOf(0).equals(cursor.getIntOrDefault("modAllowflg", null));
        model.carConditionStudLess = booleanConverter.getModelValue(cursor.getIntOrDefault("carConditionStudLess", null));
        // Unlike the Boolean flags, this one is read back as a raw Integer with no conversion,
        // matching how values writes it.
        model.requestReserveCloseFlg = cursor.getIntOrDefault("requestReserveCloseFlg", null);
        model.webReserveMessage = cursor.getStringOrDefault("webReserveMessage");
        model.reserveRoute = cursor.getStringOrDefault("reserveRoute");
        model.operationalFlg = cursor.getStringOrDefault("operationalFlg");
    }
}
