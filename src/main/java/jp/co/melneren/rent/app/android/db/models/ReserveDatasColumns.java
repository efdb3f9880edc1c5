/*
 * Declares one static DBFlow Property per column of the ReserveDatas table, so queries can name
 * columns with a Java type. Plain columns use Property with the type stored in the row. Date,
 * Calendar and flag columns use TypeConvertedProperty, whose converter comes from the
 * ReserveDatasAdapter that FlowManager holds for ReserveDatas. The calendarColumn and
 * booleanColumn helpers build these converted properties. Static field initializers run in textual
 * order, so a field that copies another, such as coreReserveFlgColumn, must stay below its source
 * or it would hold null.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;

import java.util.Calendar;
import java.util.Date;

/**
 * Columns of the `reserve_datas` table, one Property per column, for building queries. A few
 * columns are known under a second name: the history order is the `created` stamp, the update
 * time is `modified`, the cancel mark is `deleteFlg`, and the columns the class revision and CORE
 * migrations added (classRuleLocal..., core...Column, routeAppColumn) hold the local class, the
 * CORE flag, the change flag, the stud-less condition, the request close flag, the web message,
 * the reservation route and the operation flag.
 */
public final class ReserveDatasColumns {

    /**
     * Key column typed Long, compared as is with no converter.
     */
    public static final Property<Long> id = new Property<Long>(ReserveDatas.class, "id");

    /**
     * The converters belong to the adapter instance registered with FlowManager, so they are looked
     * up when a value is converted, as in the other adapters.
     */
    public static final TypeConvertedProperty<Long, Date> historyOrder =
            new TypeConvertedProperty<Long, Date>(
                    ReserveDatas.class
                    , "created"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                // The cast below throws ClassCastException if FlowManager holds an adapter of
                // another class for ReserveDatas.
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    // The type arguments make the Date a caller passes the model side and the Long
                    // in the created column the stored side.
                    return ReserveDatasAdapter.getDateConverter((ReserveDatasAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    /**
     * Same Date-to-Long conversion as historyOrder, applied to the modified column.
     */
    public static final TypeConvertedProperty<Long, Date> updatedAt =
            new TypeConvertedProperty<Long, Date>(
                    ReserveDatas.class
                    , "modified"
                    , true
                    , new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return ReserveDatasAdapter.getDateConverter((ReserveDatasAdapter) FlowManager.getInstanceAdapter(modelClass));
                }
            });

    public static final Property<String> reservationNo = new Property<String>(ReserveDatas.class, "reservationNo");

    public static final Property<String> memberId = new Property<String>(ReserveDatas.class, "memberId");

    public static final Property<String> reserveState = new Property<String>(ReserveDatas.class, "reserveState");

    public static final Property<String> reserveDataType = new Property<String>(ReserveDatas.class, "reserveDataType");

    /**
     * Calendar values are stored as Long in startDateTime; calendarColumn supplies the converter
     * lookup.
     */
    public static final TypeConvertedProperty<Long, Calendar> startDateTime = calendarColumn("startDateTime");

    public static final Property<String> startRStore = new Property<String>(ReserveDatas.class, "startRStore");

    public static final Property<String> startStore = new Property<String>(ReserveDatas.class, "startStore");

    /**
     * Converted the same way as startDateTime, so both times can be compared within one query.
     */
    public static final TypeConvertedProperty<Long, Calendar> returnDateTime = calendarColumn("returnDateTime");

    public static final Property<String> returnRStore = new Property<String>(ReserveDatas.class, "returnRStore");

    public static final Property<String> returnStore = new Property<String>(ReserveDatas.class, "returnStore");

    public static final Property<String> classCode = new Property<String>(ReserveDatas.class, "classCode");

    public static final Property<String> carCode = new Property<String>(ReserveDatas.class, "carCode");

    /**
     * Plain Integer column, so a count is compared directly, without a converter.
     */
    public static final Property<Integer> carCount = new Property<Integer>(ReserveDatas.class, "carCount");

    /**
     * Boolean flag stored as an Integer column; booleanColumn supplies the converter lookup.
     */
    public static final TypeConvertedProperty<Integer, Boolean> carNameAssign = booleanColumn("carNameAssign");

    public static final Property<Integer> welcabType = new Property<Integer>(ReserveDatas.class, "welcabType");

    /**
     * The three condition flags below are Boolean over Integer columns, built the same way as
     * carNameAssign.
     */
    public static final TypeConvertedProperty<Integer, Boolean> conditionSmokeFlg = booleanColumn("conditionSmokeFlg");

    public static final TypeConvertedProperty<Integer, Boolean> conditionFourwdFlg = booleanColumn("conditionFourwdFlg");

    public static final TypeConvertedProperty<Integer, Boolean> conditionAtFlg = booleanColumn("conditionAtFlg");

    public static final Property<String> arrivalTransCode = new Property<String>(ReserveDatas.class, "arrivalTransCode");

    public static final Property<String> arrivalTransNo = new Property<String>(ReserveDatas.class, "arrivalTransNo");

    public static final Property<String> deptTransCode = new Property<String>(ReserveDatas.class, "deptTransCode");

    public static final Property<String> deptTransNo = new Property<String>(ReserveDatas.class, "deptTransNo");

    /**
     * Boolean flag, while reservationStatus below stays a plain Integer and is compared as a raw
     * number.
     */
    public static final TypeConvertedProperty<Integer, Boolean> requestReserveFlg = booleanColumn("requestReserveFlg");

    public static final Property<Integer> reservationStatus = new Property<Integer>(ReserveDatas.class, "reservationStatus");

    /**
     * Separate TEXT column beside the numeric reservationStatus; a query on one does not touch the
     * other.
     */
    public static final Property<String> reservationStatusForDisp = new Property<String>(ReserveDatas.class, "reservationStatusForDisp");

    public static final Property<Integer> paymentMethod = new Property<Integer>(ReserveDatas.class, "paymentMethod");

    public static final Property<Integer> responsibility = new Property<Integer>(ReserveDatas.class, "responsibility");

    public static final Property<Integer> totalAmount = new Property<Integer>(ReserveDatas.class, "totalAmount");

    /**
     * Calendar column converted like startDateTime.
     */
    public static final TypeConvertedProperty<Long, Calendar> entryDate = calendarColumn("entryDate");

    public static final Property<String> seq = new Property<String>(ReserveDatas.class, "seq");

    /**
     * A reservation counts as canceled once its deleteFlg is set; active rows hold NULL here.
     */
    public static final TypeConvertedProperty<Integer, Boolean> canceledAt = booleanColumn("deleteFlg");

    /**
     * Added by the class revision migration: the local class of the reservation.
     */
    public static final Property<String> classRuleLocalColumn = new Property<String>(ReserveDatas.class, "localClass");

    /*
     * Added by the CORE migration, four INTEGER columns and then three TEXT columns.
     */
    public static final TypeConvertedProperty<Integer, Boolean> neoCoreFlg = booleanColumn("neoCoreFlg");

    /**
     * Same Property object as neoCoreFlg, not a second column; a query through either name reads
     * neoCoreFlg.
     */
    public static final TypeConvertedProperty<Integer, Boolean> coreReserveFlgColumn = neoCoreFlg;

    /**
     * Backed by the modAllowflg column and read as Boolean through booleanColumn.
     */
    public static final TypeConvertedProperty<Integer, Boolean> coreRouteFlgColumn = booleanColumn("modAllowflg");

    /**
     * Backed by the carConditionStudLess column and read as Boolean.
     */
    public static final TypeConvertedProperty<Integer, Boolean> coreOptionFlgColumn = booleanColumn("carConditionStudLess");

    /**
     * Backed by requestReserveCloseFlg but kept as a plain Integer, unlike the converted flags
     * above, so queries compare raw numbers.
     */
    public static final Property<Integer> coreStatusFlgColumn = new Property<Integer>(ReserveDatas.class, "requestReserveCloseFlg");

    /**
     * Backed by the TEXT column webReserveMessage.
     */
    public static final Property<String> coreRouteNameColumn = new Property<String>(ReserveDatas.class, "webReserveMessage");

    public static final Property<String> reserveRoute = new Property<String>(ReserveDatas.class, "reserveRoute");

    /**
     * Same Property object as reserveRoute; both names query the reserveRoute column.
     */
    public static final Property<String> routeAppColumn = reserveRoute;

    /**
     * A String property, so values given to its comparisons are text, not numbers or Booleans.
     */
    public static final Property<String> operationalFlg = new Property<String>(ReserveDatas.class, "operationalFlg");

    /**
     * Same Property object as operationalFlg.
     */
    public static final Property<String> coreRouteCodeColumn = operationalFlg;

    /**
     * Private, so code outside the class cannot create instances; only the static fields are meant
     * for use.
     */
    private ReserveDatasColumns() {
    }

    /**
     * Each call builds a new Property and getter, so two calls for one column name give distinct
     * objects with equal behaviour.
     */
    private static TypeConvertedProperty<Long, Calendar> calendarColumn(String columnName) {
        // The true argument asks DBFlow to run values given to this property's comparisons through
        // the converter, so callers pass Calendar rather than Long.
        return new TypeConvertedProperty<Long, Calendar>(
                ReserveDatas.class
                , columnName
                , true
                , new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                // Same cast as in the Date fields: a non-ReserveDatasAdapter registration for
                // ReserveDatas throws ClassCastException here.
                return ReserveDatasAdapter.getCalendarConverter((ReserveDatasAdapter) FlowManager.getInstanceAdapter(modelClass));
            }
        });
    }

    /**
     * Builds a Boolean property over an Integer column for the given name, used by every flag
     * field of the class.
     */
    private static TypeConvertedProperty<Integer, Boolean> booleanColumn(String columnName) {
        return new TypeConvertedProperty<Integer, Boolean>(
                ReserveDatas.class
                , columnName
                , true
                , new TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public TypeConverter getTypeConverter(Class<?> modelClass) {
                // The converter is looked up at conversion time through the registered adapter, as
                // in calendarColumn.
                return ReserveDatasAdapter.getBooleanConverter((ReserveDatasAdapter) FlowManager.getInstanceAdapter(modelClass));
            }
        });
    }
}
