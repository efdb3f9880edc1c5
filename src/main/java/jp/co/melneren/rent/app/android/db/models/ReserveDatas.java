/*
 * Holds one reservation as a table row plus linked master objects, and answers the questions the
 * booking, history and usage screens ask of it. Setters for the class, car and stores copy their
 * codes and names into the columns. The matching getters load the object from the master tables on
 * first use when only the codes are known. Rows are written by insertResponse or saveResponse,
 * which put the response class code in the column for the write. After a read,
 * backUpResponseClassCodeAndSetCars reverses that swap. The is* methods combine dates, flags and
 * options into display and payment decisions.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

import app.util.AppUtils;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;

/**
 * 予約情報テーブル
 * One reservation: one being made in the app, one fetched from the server (history), or a saved
 * search (保存予定). Only the columns of ReserveDatasAdapter are stored; the linked class, car and
 * stores, the options and the user data are kept on the object (and in its serialized form).
 */
public class ReserveDatas extends AppModelTimestamp implements Serializable, Cloneable {

    /** 予約状態：アプリで予約した予約 */
    public static final String RESERVE_STATE_HISTORY = "1";
    /** 予約状態：サーバーから取得した予約 */
    public static final String RESERVE_STATE_OTHER_HISTORY = "2";
    /** 予約状態：保存予定 */
    public static final String RESERVE_STATE_SAVED = "3";

    /** 支払方法：現地払い（array g1200_item_10_1_value の添字） */
    public static final Integer PAYMENT_METHOD_NOT_CARD = 0;
    /** 支払方法：登録済みカード */
    public static final Integer PAYMENT_METHOD_CARD = 1;
    /** 支払方法：新しいカード */
    public static final Integer PAYMENT_METHOD_NEW_CARD = 2;

    /** 決済状態：未決済（array g1200_item_10_2_value の添字） */
    public static final Integer RESERVATION_STATUS_NOTYET = 0;

    /** リクエスト予約受付終了フラグ：終了 */
    public static final Integer REQUEST_RESERVE_CLOSE_FLG_OK = 1;

    /** 割引コード：ダイナミックプライシング */
    private static final String DISCOUNT_CODE_DYNAMIC_PRICING = "86";

    /** 喫煙条件 1)喫煙希望無し 2)喫煙希望有り */
    public static final Map<String, Boolean> SMOKE_MAP = flagMap("2", "1");
    /** 四輪駆動条件 0)指定無し 1)4WD */
    public static final Map<String, Boolean> DRIVE_MAP = flagMap("1", "0");
    /** AT車／MT車 1)AT車のみ 2)MT車 */
    public static final Map<String, Boolean> TRANSMISSION_MAP = flagMap("1", "2");
    /** スタッドレス条件 0)指定無し 1)スタッドレス */
    public static final Map<String, Boolean> STUD_LESS_MAP = flagMap("1", "0");

    /**
     * The key that getReserveDatas, saveResponse and the per-reservation user data are looked up
     * by.
     */
    public String reservationNo;
    public String memberId;
    /**
     * One of the RESERVE_STATE_* codes. saveResponse takes the stored state when this is null.
     */
    public String reserveState;
    /** "1" かんたん予約, "2" 通常の予約 */
    public String reserveDataType;
    public String seq;

    public Calendar startDateTime;
    public String startRStore;
    public String startStore;
    public String pickupStoreName;
    public Calendar returnDateTime;
    public String returnRStore;
    public String returnStore;
    public String dropOffStoreName;
    public Calendar entryDate;

    public String classCode;
    public String localClass;
    public String carCode;
    public String carName;
    public String thumbnailUrl;
    public Integer carCount;
    /**
     * True when a specific car is named. getCars loads from the car code only when this is true,
     * and it decides which request-reserve check applies.
     */
    public Boolean carNameAssign;
    public Integer welcabType;
    public String hasSelectCars;

    public Boolean conditionSmokeFlg;
    public Boolean conditionFourwdFlg;
    public Boolean conditionAtFlg;
    public Boolean carConditionStudLess;

    public String arrivalTransCode;
    public String arrivalTransNo;
    public String deptTransCode;
    public String deptTransNo;

    public Boolean requestReserveFlg;
    public Integer requestReserveCloseFlg;
    public Integer reservationStatus;
    public String reservationStatusForDisp;
    public String reserveRoute;
    public String operationalFlg;
    public Boolean neoCoreFlg;
    public boolean modAllowflg = true;
    public Boolean deleteFlg;
    public boolean isTakeOver;
    public String webReserveMessage;
    public String gmoErrorMessage;
    public String equipArrngStatus;
    public String equipArrngMsg;

    public Boolean etcCard;
    public Boolean jafCard;
    public Integer responsibility;
    public Integer paymentMethod;
    public PaymentData paymentData;
    public PaymentData newPaymentData;
    public UserData userData;

    public Integer mile;
    public Integer beforeMile;
    public Integer addMile;
    public Integer returnMileFee;
    public Integer baseFee;
    public Integer originalFee;
    public Integer optionFee;
    public Integer onewayFee;
    public Integer responsibilityFee;
    public Integer attachedFee;
    public Integer carAssignFee;
    public boolean carAssignFreeOption;
    public boolean nocFreeOption;
    public Integer freeFee;
    public String freeFeeLabel;
    public String campaignCode;
    public Integer consumptionTax;
    public Integer consumptionTaxIncMile;
    public Integer totalFee;
    public Integer totalFeeIncMile;
    public Integer totalAmount;
    public Boolean monthlyFlg;
    public String threeHoursRentCarFlg;
    public String keepDisConditionFlag;

    public String discountCondition;
    public String discountOtherCode;
    public String discountCardCode;
    public String discountCardName;
    public String cardDiscountRate;
    public Integer cardDiscountFee;
    public String otherDiscountRate;
    public Integer otherDiscountFee;

    /**
     * The class code as the server sent it. It goes into the class code column on write, while
     * classCode holds the class the car belongs to.
     */
    private String responseClassCode;
    /**
     * The linked objects below are not columns. They are set directly or loaded lazily by their
     * getters from the codes above.
     */
    private Classes classes;
    private Cars cars;
    private Stores startStoresData;
    private Stores returnStoresData;
    private ChildSeatOptions childSeat;
    private EquipmentOptions equipment;
    private BoardingConditions boardingConditions;
    private HashMap<String, Object> extras;

    /**
     * Builds one of the two-entry condition maps, with exactly one code mapped to TRUE and one to
     * FALSE, which conditionCode relies on. The map cannot be modified.
     */
    private static Map<String, Boolean> flagMap(String onCode, String offCode) {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put(onCode, Boolean.TRUE);
        map.put(offCode, Boolean.FALSE);
        return Collections.unmodifiableMap(map);
    }

    // -------------------------------------------------
    // 検索・保存
    // -------------------------------------------------

    /**
     * 予約番号で予約を取得する。無い場合はnull
     */
    public static ReserveDatas getReserveDatas(String reservationNo) {
        // Rows come back in ascending id order, so if one reservation number was stored twice, the
        // oldest row is returned.
        List<ReserveDatas> list = SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.reservationNo.eq(reservationNo))
                .orderBy(ReserveDatasColumns.id, true)
                .queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 保存予定の一覧
     */
    public static List<ReserveDatas> getSaveQuery() {
        // Saved searches are returned in the order they were first stored.
        return SQLite.select().from(ReserveDatas.class)
                .where(ReserveDatasColumns.reserveState.eq(RESERVE_STATE_SAVED))
                .orderBy(ReserveDatasColumns.id, true)
                .queryList();
    }

    /**
     * The class code column holds the class code of the response, as buildUpdateQuery writes it.
     * The code that the car resolved to is kept on the object.
     */
    public long insertResponse() {
        // The resolved code is kept aside so the object can keep using the car's class after the
        // row is written.
        String resolvedClassCode = classCode;
        if (!TextUtils.isEmpty(responseClassCode)) {
            classCode = responseClassCode;
        }
        // The column receives responseClassCode when one is set; otherwise it receives the
        // object's own class code.
        long rowId = insert();
        classCode = resolvedClassCode;
        return rowId;
    }

    /**
     * Updates the stored row with this reservation number, or inserts one. A state, id and created
     * stamp this object lacks are taken from the stored row.
     */
    public boolean saveResponse() {
        // An id of 0 or less means this object has never been stored. Finding the row by
        // reservation number lets save update it instead of adding a second row.
        if (id <= 0 && reservationNo != null) {
            ReserveDatas stored = getReserveDatas(reservationNo);
            if (stored != null) {
                id = stored.id;
                created = stored.created;
                if (reserveState == null) {
                    reserveState = stored.reserveState;
                }
            }
        }
        String resolvedClassCode = classCode;
        if (!TextUtils.isEmpty(responseClassCode)) {
            classCode = responseClassCode;
        }
        // The same class code swap as insertResponse: the response code is written and the
        // resolved code is restored afterwards.
        boolean saved = save();
        classCode = resolvedClassCode;
        return saved;
    }

    /**
     * A row read from the table holds the class code of the response: it is kept as the response
     * code, the car is resolved from the car master, and the class code becomes the car's.
     */
    public void backUpResponseClassCodeAndSetCars() {
        // Must run before classCode is overwritten below, or the stored response code is lost and
        // the next save writes the car's class instead.
        responseClassCode = classCode;
        Cars car = new Cars().getCar(classCode, carCode, carNameAssign);
        // A master car with no welcab type takes the reservation's own welcab type, so a welcab
        // booking stays one.
        if (car.welcabType == null || Cars.COLUMN_WELCAB_TYPES_NONE.equals(car.welcabType)) {
            car.welcabType = welcabType;
        }
        setCars(car);
        // The class code now follows the car the master resolved, which can differ from the stored
        // response code.
        classCode = car.classesClassCode;
    }

    /**
     * Replaces the class and car of a saved draft with the current master data (a revised class
     * code is converted first). False when either is no longer in the master.
     */
    public boolean replaceRevisedClassesAndCars() {
        // The conversion runs first, so a draft saved under a class code that has since been
        // revised still finds its class.
        String newClassCode = LegacyClassCode.convertOldClassCode(classCode);
        Classes newClasses = MasterDataSync.findClassByCode(newClassCode);
        // Returning here leaves the class and car untouched; nothing is changed unless both
        // lookups succeed.
        if (newClasses == null) {
            return false;
        }
        Cars newCars;
        // A named car must still exist by its code. Without a named car, the class's generic entry
        // is used and no lookup can fail.
        if (BooleanUtils.isTrue(carNameAssign)) {
            newCars = Cars.getCars(carCode);
            if (newCars == null) {
                return false;
            }
        } else {
            newCars = Cars.getLeaveCarData(newClassCode);
        }
        // The draft's welcab type is kept over whatever the master car carries.
        newCars.welcabType = welcabType;
        setClasses(newClasses);
        setCars(newCars);
        return true;
    }

    /**
     * 予約番号が一覧に含まれるか
     */
    public boolean checkReserveDatasData(List<ReserveDatas> reserveDatasList) {
        for (ReserveDatas data : reserveDatasList) {
            // A null reservation number never matches, even against entries whose number is also
            // null.
            if (data != null && reservationNo != null && reservationNo.equals(data.reservationNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh reservation, as the booking form shows it before the user picks dates: pick-up
     * tomorrow at 10:00 (Japan time), return the same day at 18:00.
     */
    public ReserveDatas() {
        // Time of day is cut to midnight first so the hours set below are exact. For example, an
        // object built at 15:30 gets pick-up at 10:00 the next day and return at 18:00 that same
        // next day.
        startDateTime = AppUtils.truncateToDay(Calendar.getInstance());
        startDateTime.add(Calendar.DATE, 1);
        startDateTime.set(Calendar.HOUR_OF_DAY, 10);
        // Cloned so that setting the return hour does not also move the start time.
        returnDateTime = (Calendar) startDateTime.clone();
        returnDateTime.set(Calendar.HOUR_OF_DAY, 18);
    }

    /**
     * 保存予定として保存する検索条件を取り出す（新しい行として保存される）
     */
    public ReserveDatas extractSavedQueryReserveDatas() {
        // Only the dates, stores, class, car and conditions are carried over, plus the reservation
        // type. Number, state, fees and options are not.
        ReserveDatas query = copyConditions();
        query.reserveDataType = reserveDataType;
        return query;
    }

    /**
     * 履歴の予約から、同じ条件で予約するための予約データを作る
     */
    public ReserveDatas selectReserveDatas() {
        // On top of the copied conditions, the linked stores are resolved (loading them if
        // needed), and a copy of the child seats and the insurance choice are carried over.
        ReserveDatas select = copyConditions();
        select.setStartStoresData(getStartStoresData());
        select.setReturnStoresData(getReturnStoresData());
        select.setChildSeat(cloneChildSeat());
        select.responsibility = responsibility;
        return select;
    }

    private ReserveDatas copyConditions() {
        ReserveDatas copy = new ReserveDatas();
        // Calendars are cloned so that editing the copy's dates cannot shift the source. The class
        // and car objects are shared by reference.
        copy.startDateTime = startDateTime != null ? (Calendar) startDateTime.clone() : null;
        copy.startRStore = startRStore;
        copy.startStore = startStore;
        copy.pickupStoreName = pickupStoreName;
        copy.returnDateTime = returnDateTime != null ? (Calendar) returnDateTime.clone() : null;
        copy.returnRStore = returnRStore;
        copy.returnStore = returnStore;
        copy.dropOffStoreName = dropOffStoreName;
        copy.classCode = classCode;
        copy.carCode = carCode;
        copy.carName = carName;
        copy.thumbnailUrl = thumbnailUrl;
        copy.carCount = carCount;
        copy.carNameAssign = carNameAssign;
        copy.welcabType = welcabType;
        copy.conditionSmokeFlg = conditionSmokeFlg;
        copy.conditionFourwdFlg = conditionFourwdFlg;
        copy.conditionAtFlg = conditionAtFlg;
        copy.carConditionStudLess = carConditionStudLess;
        copy.arrivalTransCode = arrivalTransCode;
        copy.arrivalTransNo = arrivalTransNo;
        copy.deptTransCode = deptTransCode;
        copy.deptTransNo = deptTransNo;
        copy.classes = classes;
        copy.cars = cars;
        return copy;
    }

    @Override
    public ReserveDatas clone() {
        // Calendars, the linked class, car and stores, the options, the user data and the payment
        // data are copied, so the copy can be edited apart from the original.
        ReserveDatas obj = null;
        try {
            // super.clone gives a shallow copy. The lines that follow replace every mutable member
            // with its own copy.
            obj = (ReserveDatas) super.clone();
            obj.startDateTime = startDateTime != null ? (Calendar) startDateTime.clone() : null;
            obj.returnDateTime = returnDateTime != null ? (Calendar) returnDateTime.clone() : null;
            obj.entryDate = entryDate != null ? (Calendar) entryDate.clone() : null;
            obj.classes = classes != null ? classes.clone() : null;
            obj.cars = cars != null ? cars.clone() : null;
            obj.startStoresData = startStoresData != null ? startStoresData.clone() : null;
            obj.returnStoresData = returnStoresData != null ? returnStoresData.clone() : null;
            obj.childSeat = childSeat != null ? childSeat.clone() : null;
            obj.equipment = equipment != null ? equipment.clone() : null;
            obj.boardingConditions = boardingConditions != null ? boardingConditions.clone() : null;
            obj.userData = userData != null ? userData.clone() : null;
            obj.paymentData = paymentData != null ? paymentData.clone() : null;
            obj.newPaymentData = newPaymentData != null ? newPaymentData.clone() : null;
            // Only the map is new. Its values are shared with the original.
            obj.extras = extras != null ? new HashMap<String, Object>(extras) : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // -------------------------------------------------
    // ユーザー情報（予約番号ごとに端末へ保存）
    // -------------------------------------------------

    /**
     * 予約番号に紐づけて保存したユーザー情報。保存されていない場合はnull
     */
    public static UserData getUserData(Context context, String reservationNo) {
        // Without a reservation number there is no key to read the user data under.
        if (reservationNo == null) {
            return null;
        }
        // User data is kept in preferences under the reservation number as Gson JSON, not in the
        // table.
        String json = ToyoRentaPreference.getInstance(context).getConfigValue(reservationNo);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserData.class);
    }

    /**
     * ユーザー情報を予約番号に紐づけて保存する
     */
    public static void saveUserData(Context context, UserData userData, String reservationNo) {
        if (reservationNo == null) {
            return;
        }
        // A null userData is passed through as a null value under that key.
        ToyoRentaPreference.getInstance(context).setConfigValue(userData != null ? new Gson().toJson(userData) : null, reservationNo);
    }

    // -------------------------------------------------
    // クラス・車種・店舗
    // -------------------------------------------------

    /**
     * 車種クラス。未設定の場合はクラスコードでマスタから取得する
     */
    public Classes getClasses() {
        // The lookup runs only once. A found class is cached, but a failed lookup is retried on
        // the next call.
        if (classes == null && !TextUtils.isEmpty(classCode)) {
            classes = MasterDataSync.findClassByCode(classCode);
        }
        return classes;
    }

    public void setClasses(Classes classes) {
        this.classes = classes;
        if (classes != null) {
            classCode = classes.classCode;
        }
    }

    /**
     * 車種。未設定で車種指定の予約の場合は車種コードでマスタから取得する
     */
    public Cars getCars() {
        // Only a reservation with a named car loads from the car code. Otherwise this stays null
        // until setCars is called.
        if (cars == null && !TextUtils.isEmpty(carCode) && BooleanUtils.isTrue(carNameAssign)) {
            cars = Cars.getCars(carCode);
        }
        return cars;
    }

    /**
     * The car's code, name and image become the reservation's; a car without a model ("-1")
     * means no car is named. Null drops the car.
     */
    public void setCars(Cars cars) {
        this.cars = cars;
        // Code, name and image always follow the given car, so passing null clears all three.
        carCode = cars != null ? cars.carCode : null;
        carName = cars != null ? cars.carName : null;
        thumbnailUrl = cars != null ? cars.thumbnailUrl : null;
        if (cars != null) {
            // carNameAssign is left as it was when null is passed.
            carNameAssign = !Cars.CAR_CODE_LEAVE.equals(cars.carCode);
        }
    }

    public String getResponseClassCode() {
        return responseClassCode;
    }

    public void setResponseClassCode(String responseClassCode) {
        this.responseClassCode = responseClassCode;
    }

    /**
     * 表示用のクラスコード。isPlainText が false の場合はレスポンスのクラスコード（旧コードの場合がある）
     */
    public String getDisplayClassCode(boolean isPlainText) {
        // With isPlainText true, or when no response code is set, the resolved class code is
        // shown. For example, with no response code, both true and false return classCode.
        if (isPlainText || TextUtils.isEmpty(responseClassCode)) {
            return classCode;
        }
        return responseClassCode;
    }

    /**
     * 車種名（車体指定なしの場合はクラス名付き）。車種が無い場合はクラス名
     */
    public String getCarTitleLabel(boolean classCodeOnly) {
        // getCars may load the car from the master here, and it returns null for a booking without
        // a named car that was never given one.
        Cars car = getCars();
        if (car == null) {
            return Classes.getDisplayClassCodeName(classCode, true);
        }
        return car.getCarNameOrLeaveCarClass(classCodeOnly);
    }

    /**
     * 出発店舗。未設定の場合は店舗コードでマスタから取得する
     */
    public Stores getStartStoresData() {
        // Both the store code and its R code are passed, and the result is cached on the object.
        if (startStoresData == null && !TextUtils.isEmpty(startStore)) {
            startStoresData = new Stores().getStore(startStore, startRStore);
        }
        return startStoresData;
    }

    public void setStartStoresData(Stores stores) {
        startStoresData = stores;
        if (stores != null) {
            // The codes and name are copied so the columns match the store. A null store clears
            // only the cached object and keeps the old codes.
            startStore = stores.storeCode;
            startRStore = stores.storeRCode;
            pickupStoreName = stores.storeName;
        }
    }

    /**
     * 返却店舗。未設定の場合は店舗コードでマスタから取得する
     */
    public Stores getReturnStoresData() {
        if (returnStoresData == null && !TextUtils.isEmpty(returnStore)) {
            returnStoresData = new Stores().getStore(returnStore, returnRStore);
        }
        return returnStoresData;
    }

    public void setReturnStoresData(Stores stores) {
        returnStoresData = stores;
        if (stores != null) {
            returnStore = stores.storeCode;
            returnRStore = stores.storeRCode;
            dropOffStoreName = stores.storeName;
        }
    }

    public void setStartDateTime(Date date) {
        startDateTime = AppUtils.toCalendar(date);
    }

    public void setReturnDateTime(Date date) {
        returnDateTime = AppUtils.toCalendar(date);
    }

    // -------------------------------------------------
    // 条件
    // -------------------------------------------------

    /**
     * 設定画面の車両条件（喫煙・4WD・AT）を反映する
     */
    public void initConditionsFromSettings() {
        ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
        // Only smoking, 4WD and AT come from settings. The studless condition is left untouched.
        conditionSmokeFlg = pref.isSmokeSettingOn();
        conditionFourwdFlg = pref.isFourWdSettingOn();
        conditionAtFlg = pref.isAtSettingOn();
    }

    /** A flag that is not set is sent as its "no" code, as the reservation pages post it. */
    private static String conditionCode(Map<String, Boolean> map, Boolean flag) {
        // toBoolean turns null into false. For example, a null conditionAtFlg matches
        // TRANSMISSION_MAP's FALSE entry and gives "2".
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            if (entry.getValue().booleanValue() == BooleanUtils.toBoolean(flag)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String getConditionSmokeString() {
        return conditionCode(SMOKE_MAP, conditionSmokeFlg);
    }

    public String getConditionFourwdString() {
        return conditionCode(DRIVE_MAP, conditionFourwdFlg);
    }

    public String getConditionAtString() {
        return conditionCode(TRANSMISSION_MAP, conditionAtFlg);
    }

    public String getConditionStudLess() {
        return conditionCode(STUD_LESS_MAP, carConditionStudLess);
    }

    // -------------------------------------------------
    // オプション
    // -------------------------------------------------

    /**
     * チャイルドシートの写し（未設定の場合は0台で作成する）
     */
    public ChildSeatOptions cloneChildSeat() {
        // The empty seat set is kept on the object, so later calls and the returned copy start
        // from the same zero counts.
        if (childSeat == null) {
            childSeat = new ChildSeatOptions();
        }
        // Callers get a copy and must pass it back through setChildSeat for an edit to take
        // effect.
        return childSeat.clone();
    }

    public void setChildSeat(ChildSeat childSeat) {
        // Stored as a fresh ChildSeatOptions, so later edits to the argument do not reach this
        // reservation.
        this.childSeat = childSeat != null ? new ChildSeatOptions(childSeat) : null;
    }

    /**
     * オプションの写し（未設定の場合はオプション無しで作成する）
     */
    public EquipmentOptions cloneEquipment() {
        if (equipment == null) {
            equipment = new EquipmentOptions();
        }
        return equipment.clone();
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment != null ? new EquipmentOptions(equipment) : null;
    }

    /**
     * 乗車条件の写し。未設定の場合はnull
     */
    public BoardingConditions cloneBoardingConditions() {
        return boardingConditions != null ? boardingConditions.clone() : null;
    }

    public void setBoardingConditions(BoardingConditions boardingConditions) {
        this.boardingConditions = boardingConditions != null ? boardingConditions.clone() : null;
    }

    /**
     * オプションの申込みがあるか
     */
    public boolean hasEquipment() {
        // The true argument counts ropes, blue sheets and carriers as well.
        return equipment != null && equipment.hasAny(true);
    }

    /**
     * オプション欄に出すオプションがあるか。naviCORE の予約ではロープ類・ブルーシート・キャリアは
     * 標準装備として別に出し、スタッドレスは出さない
     */
    public boolean hasEquipmentFromNeoCoreFlg() {
        if (equipment == null) {
            return false;
        }
        // Ropes, blue sheets and carriers drop out when the reservation is a naviCORE booking or
        // an operational option booking. Studless drops out only for naviCORE. For example, a
        // naviCORE booking with only studless and a rope gives false.
        boolean neoCore = Boolean.TRUE.equals(neoCoreFlg);
        boolean coreEquipment = neoCore || isOperationalNeoEquipmentReserve();
        return equipment.skiCarrierCount > 0 || equipment.snowboardCarrierCount > 0
                || (equipment.studless && !neoCore) || equipment.tireChain || equipment.sheet
                || (!coreEquipment && (equipment.rope || equipment.blueSheet || equipment.carrier));
    }

    public Object getExtra(String key) {
        return extras != null ? extras.get(key) : null;
    }

    public void putExtra(String key, String value) {
        // The map is created only on the first put, so getExtra must handle a null map.
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    // -------------------------------------------------
    // 判定
    // -------------------------------------------------

    public boolean isWelcab() {
        // Both null and 0 count as not a welcab vehicle.
        return welcabType != null && !Cars.COLUMN_WELCAB_TYPES_NONE.equals(welcabType);
    }

    public boolean isMonthly() {
        // A null flag counts as not monthly.
        return Boolean.TRUE.equals(monthlyFlg);
    }

    /**
     * 利用中（貸出日時から返却日時まで）か
     */
    public boolean isInUse() {
        // Both ends must be set, and whether the bounds count as in use is decided by
        // DateRangeUtils.
        return startDateTime != null && returnDateTime != null
                && DateRangeUtils.isNowBetween(startDateTime, returnDateTime);
    }

    /**
     * 利用画面に出す予約か：保存予定でも取消済みでもなく、返却日時が過ぎていない予約
     */
    public boolean isUseDisplayedData() {
        // A draft without a number, a saved search, or a reservation without a return time is
        // never shown.
        if (TextUtils.isEmpty(reservationNo) || RESERVE_STATE_SAVED.equals(reserveState) || returnDateTime == null) {
            return false;
        }
        // An unknown or null status code gives null here and does not hide the reservation.
        ReservationStatus status = ReservationStatus.fromValue(reservationStatusForDisp);
        if (status != null && status.isCanceled()) {
            return false;
        }
        // A reservation stays on the screen until the exact return time, not just until the return
        // day.
        return Calendar.getInstance().before(returnDateTime);
    }

    /**
     * 返却日が前日以前か
     */
    public boolean isBeforePreviousDay() {
        if (returnDateTime == null) {
            return false;
        }
        // Compared with today's midnight, so a return at 23:59 yesterday is true and one at 00:00
        // today is false.
        return returnDateTime.before(AppUtils.truncateToDay(Calendar.getInstance()));
    }

    /**
     * 貸出日時の前か
     */
    public boolean isBeforeStartDateTime() {
        return startDateTime != null && Calendar.getInstance().before(startDateTime);
    }

    /**
     * 作成途中の予約として、日時・店舗・クラスが揃っているか
     */
    public boolean isValidTemporaryReserveData() {
        // The start must be strictly before the return, so equal times fail. Both codes of each
        // store, a class and at least one car are also required.
        return startDateTime != null && returnDateTime != null && startDateTime.before(returnDateTime)
                && !TextUtils.isEmpty(startStore) && !TextUtils.isEmpty(startRStore)
                && !TextUtils.isEmpty(returnStore) && !TextUtils.isEmpty(returnRStore)
                && !TextUtils.isEmpty(classCode) && carCount != null && carCount > 0;
    }

    /**
     * 貸出期間が冬期（料金期間マスタの期間）にかかるか
     */
    public boolean isWinter() {
        // Only the first row of the term list is read. An empty or missing list means no winter
        // term.
        List<TextRecord2> terms = MasterDataSync.loadPriceTermList();
        if (terms == null || terms.isEmpty() || startDateTime == null || returnDateTime == null) {
            return false;
        }
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // The term start is read from labelName and its end from priceListJson, both in
            // yyyyMMddHHmmss form.
            Date from = format.parse(terms.get(0).labelName);
            Date to = format.parse(terms.get(0).priceListJson);
            // Any overlap counts, ends included. For example, a rental that ends exactly at the
            // term's start is in winter.
            return !startDateTime.getTime().after(to) && !returnDateTime.getTime().before(from);
        } catch (ParseException | NullPointerException e) {
            Logger.warnWithThrowable("料金期間を解析できません。", e);
            return false;
        }
    }

    /**
     * 地場クラスの予約か
     */
    public boolean isLocalClass() {
        // Both an empty value and "0" mean the reservation is not for a local class.
        return !TextUtils.isEmpty(localClass) && !"0".equals(localClass);
    }

    /**
     * アプリで操作できる予約か（operationalFlg が "0" の予約はWEBで操作する）
     */
    public boolean isOperational() {
        // Any value other than "0", including null, counts as operable in the app.
        return !"0".equals(operationalFlg);
    }

    /**
     * 操作できる予約で、オプションを装備予約として申し込んだものか
     */
    public boolean isOperationalNeoEquipmentReserve() {
        // An optionReserveFlg of exactly 1 marks the options as reserved as equipment.
        return isOperational() && equipment != null && equipment.optionReserveFlg == 1;
    }

    /**
     * 取消処理中か
     */
    public boolean isWaitCancel() {
        return ReservationStatus.fromValue(reservationStatusForDisp) == ReservationStatus.WaitCancel;
    }

    public boolean isDynamicPricingCode() {
        return isDynamicPricingCode(discountOtherCode);
    }

    public static boolean isDynamicPricingCode(String code) {
        // The constant is compared first, so a null code gives false.
        return DISCOUNT_CODE_DYNAMIC_PRICING.equals(code);
    }

    /**
     * リクエスト予約のクラスか（車体指定なし）
     */
    public boolean isRequestReserveClasses() {
        Classes clazz = getClasses();
        // This check and isRequestReserveCars split on carNameAssign, so for a given reservation
        // at most one of them can be true.
        return !BooleanUtils.isTrue(carNameAssign) && clazz != null && BooleanUtils.isTrue(clazz.requestReserveFlg);
    }

    /**
     * リクエスト予約の車種か（車体指定あり）
     */
    public boolean isRequestReserveCars() {
        Cars car = getCars();
        return BooleanUtils.isTrue(carNameAssign) && car != null && BooleanUtils.isTrue(car.requestReserveFlg);
    }

    public boolean isRequestReserveClassOrCar() {
        return isRequestReserveClasses() || isRequestReserveCars();
    }

    /**
     * リクエスト予約の案内が必要か
     */
    public boolean isNeedRequestReserveDialog() {
        // The flag from the server is enough on its own. Otherwise the class or car master
        // decides.
        return BooleanUtils.isTrue(requestReserveFlg) || isRequestReserveClassOrCar();
    }

    /**
     * 料金をすべてマイルで払うか（1マイル50円）
     */
    public boolean isFullPaymentInMile() {
        // Each mile is worth 50 yen. For example, a total of 4,800 is covered by 96 miles (4,800)
        // but not by 95 miles (4,750).
        return mile != null && totalFee != null && mile > 0 && mile * 50 >= totalFee;
    }

    /**
     * 店舗でしか支払えない予約か：ウェルキャブ、オプション、複数台、リクエスト予約、全額マイル払い
     */
    public boolean isOnlyPayInStore() {
        // Any one condition is enough. Two or more cars count, but a null car count does not.
        return isWelcab() || hasEquipment() || (carCount != null && 1 < carCount)
                || isRequestReserveClasses() || isRequestReserveCars() || isFullPaymentInMile();
    }

    /**
     * 交通手段が必要な店舗（空港・駅）で交通手段が未設定か
     */
    public boolean notSetUpTransport() {
        Stores start = getStartStoresData();
        Stores end = getReturnStoresData();
        // The pick-up store needs an arrival transport and the return store needs a departure
        // transport.
        return (needsTransport(start) && TextUtils.isEmpty(arrivalTransCode))
                || (needsTransport(end) && TextUtils.isEmpty(deptTransCode));
    }

    private static boolean needsTransport(Stores stores) {
        // A store needs transport when it has a first airport or station ID.
        return stores != null && (!TextUtils.isEmpty(stores.airportId1) || !TextUtils.isEmpty(stores.stationId1));
    }

    // -------------------------------------------------
    // 表示文言
    // -------------------------------------------------

    /**
     * 割引の名称（割引訳コードマスタ）。無い場合はコード
     */
    public String getDiscountKind(String code) {
        return getDiscountOtherKind(code);
    }

    public static String getDiscountOtherKind(String code) {
        // One row is looked up by code. If several rows share the code, which one is returned is
        // not fixed here.
        DiscountCardCode discount = SQLite.select().from(DiscountCardCode.class)
                .where(DiscountCardCodeAdapter.codeProperty.eq(code))
                .querySingle();
        // Falls back to the code itself when no row or no name is found.
        return discount != null && discount.name != null ? discount.name : code;
    }

    /**
     * 交通手段の名称（交通手段マスタ）。無い場合はコード
     */
    public static String getTransitionName(String code) {
        // A null code gives an empty string, while an unknown code is returned as it is.
        if (code == null) {
            return "";
        }
        // Every transit row is loaded on each call and scanned in query order.
        List<Transits> transits = SQLite.select().from(Transits.class).queryList();
        for (Transits transit : transits) {
            Map<String, String> lines = transit.getMap();
            // A row's line map is checked before its own code, so a line code found in an earlier
            // row wins.
            if (lines.containsKey(code)) {
                return lines.get(code);
            }
            if (code.equals(transit.code) && transit.name != null) {
                return transit.name;
            }
        }
        return code;
    }

    /**
     * 予約内容をテキストにする（コピー・メール・LINE送信用）
     */
    public String createReserveText() {
        // With the Japanese locale, (E) prints the weekday in Japanese.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm", Locale.JAPAN);
        Stores start = getStartStoresData();
        Stores end = getReturnStoresData();
        StringBuilder text = new StringBuilder();
        text.append("予約番号：").append(reservationNo).append('\n');
        text.append("貸出日時：").append(startDateTime != null ? format.format(startDateTime.getTime()) : "").append('\n');
        text.append("貸出店舗：").append(start != null ? start.storeName : "").append('\n');
        text.append("返却日時：").append(returnDateTime != null ? format.format(returnDateTime.getTime()) : "").append('\n');
        text.append("返却店舗：").append(end != null ? end.storeName : "").append('\n');
        text.append("車種：").append(getCarTitleLabel(true)).append('\n');
        // A null car count is shown as one car.
        text.append("台数：").append(carCount != null ? carCount : 1).append("台");
        return text.toString();
    }

    // -------------------------------------------------
    // 入れ子の型
    // -------------------------------------------------

    /**
     * 乗車条件：乗車人数、車いすの台数と大きさ（長さ・幅）
     */
    public static class BoardingConditions implements Serializable, Cloneable {
        public int passengers;
        public int wheelCount;
        public int wheelLong;
        public int wheelWidth;

        @Override
        public BoardingConditions clone() {
            try {
                // All fields are ints, so the shallow copy from super.clone is a full copy.
                return (BoardingConditions) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * チャイルドシート：ベビー・チャイルド・ジュニアシートの台数
     */
    public static class ChildSeat implements Serializable, Cloneable {
        public int babySeatNum;
        public int childSeatNum;
        public int juniorSeatNum;

        @Override
        public ChildSeatOptions clone() {
            // Returns the subclass built through its copy constructor, not super.clone, so every
            // copy is a ChildSeatOptions.
            return new ChildSeatOptions(this);
        }
    }

    /**
     * The form a reservation keeps and hands out (cloneChildSeat); any ChildSeat is accepted.
     */
    public static class ChildSeatOptions extends ChildSeat {

        public ChildSeatOptions() {
        }

        /**
         * Copies the three counts field by field, which accepts either a plain ChildSeat or a
         * ChildSeatOptions.
         */
        public ChildSeatOptions(ChildSeat source) {
            babySeatNum = source.babySeatNum;
            childSeatNum = source.childSeatNum;
            juniorSeatNum = source.juniorSeatNum;
        }
    }

    /**
     * オプション：1 スキーキャリア台数、2 スノーボードキャリア台数、3 スタッドレス、4 タイヤチェーン、
     * 5 ロープ類、6 ブルーシート、7 シート、8 キャリア、9 手配区分コード
     */
    public static class Equipment implements Serializable, Cloneable {
        /** レスポンスの選択済みの値 */
        public static final String CHECKED = "1";

        public int skiCarrierCount;
        public int snowboardCarrierCount;
        public boolean studless;
        public boolean tireChain;
        public boolean rope;
        public boolean blueSheet;
        public boolean sheet;
        public boolean carrier;
        public int option9Code;
        public int optionReserveFlg;

        /**
         * 店舗で手配するオプションの申込みがあるか。coreStore が true の場合、ロープ類・ブルーシート・
         * キャリアは標準装備のため数えない
         */
        boolean hasAny(boolean withCoreEquipment) {
            // Ski, snowboard, studless, tire chain and sheet always count. Rope, blue sheet and
            // carrier count only when the argument is true.
            return skiCarrierCount > 0 || snowboardCarrierCount > 0 || studless || tireChain || sheet
                    || (withCoreEquipment && (rope || blueSheet || carrier));
        }

        /**
         * 手配状況の案内が要るか
         */
        public boolean needsArrangeMessage(boolean neoCore) {
            // For naviCORE, ropes, blue sheets and carriers need no arrangement message.
            return hasAny(!neoCore);
        }

        /**
         * 手配区分（option9Code）を出すか
         */
        public boolean isAvailable(boolean coreStore) {
            // Requires a positive arrangement code as well as at least one option that counts.
            return option9Code > 0 && hasAny(!coreStore);
        }

        @Override
        public EquipmentOptions clone() {
            // Always returns an EquipmentOptions copy, including the arrangement code and the
            // option reserve flag.
            return new EquipmentOptions(this);
        }
    }

    /**
     * The form a reservation keeps and hands out (cloneEquipment); any Equipment is accepted.
     */
    public static class EquipmentOptions extends Equipment {

        public EquipmentOptions() {
        }

        /**
         * Copies all ten fields, so an option added to Equipment must also be added here.
         */
        public EquipmentOptions(Equipment source) {
            skiCarrierCount = source.skiCarrierCount;
            snowboardCarrierCount = source.snowboardCarrierCount;
            studless = source.studless;
            tireChain = source.tireChain;
            rope = source.rope;
            blueSheet = source.blueSheet;
            sheet = source.sheet;
            carrier = source.carrier;
            option9Code = source.option9Code;
            optionReserveFlg = source.optionReserveFlg;
        }
    }

    /**
     * オプションの種類（オプション選択画面）
     */
    public enum EquipmentType {
        SkiCarrier, SnowboardCarrier, StudLess, TireChain, Rope, BlueSheet, Sheet, Carrier
    }

    /**
     * 装備の種類（naviCORE の装備選択画面）
     */
    public enum EquipmentKind {
        EtcCard, JafCard, Rope, Carrier, BlueSheet
    }

    /**
     * 表示用予約ステータス（reservationStatusForDisp）
     */
    public enum ReservationStatus {
        Temporary("0", "仮予約"),
        Reserved("1", "予約済み"),
        Request("2", "リクエスト予約"),
        WaitCancel("8", "取消処理中"),
        Canceled("9", "取消済み");

        private final String value;
        private final String label;

        ReservationStatus(String value, String label) {
            this.value = value;
            this.label = label;
        }

        /** Null for a null or unknown value. */
        public static ReservationStatus fromValue(String value) {
            for (ReservationStatus status : values()) {
                // Comparing from the constant side makes a null value safe; it just matches
                // nothing.
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return null;
        }

        public String getLabel() {
            return label;
        }

        public boolean isCanceled() {
            return this == Canceled;
        }
    }

    /**
     * 予約経路（reserveRoute）
     */
    public enum ReserveRoute {
        RESERVE_ROUTE_APP("1"),
        RESERVE_ROUTE_WEB("2"),
        RESERVE_ROUTE_STORE("3"),
        RESERVE_ROUTE_EXTERNAL("4");

        private final String code;

        ReserveRoute(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * An unknown or missing code counts as the app, which the CORE migration sets on rows that
         * existed before routes were recorded.
         */
        public static ReserveRoute fromCode(String code) {
            for (ReserveRoute route : values()) {
                if (route.code.equals(code)) {
                    return route;
                }
            }
            // Because of this default, the result is never null and callers need no null check.
            return RESERVE_ROUTE_APP;
        }

        /**
         * Both aliases give exactly what fromCode gives, including the app default.
         */
        public static ReserveRoute fromValue(String code) {
            return fromCode(code);
        }

        public static ReserveRoute valueOfRoute(String code) {
            return fromCode(code);
        }

        /** 他社サイトなど外部経由の予約 */
        public boolean isExternal() {
            return this == RESERVE_ROUTE_EXTERNAL;
        }

        /** アプリ・WEB以外（店舗・電話・外部）の予約 */
        public boolean isOther() {
            // Web and app bookings are not "other"; store and external bookings are.
            return this == RESERVE_ROUTE_STORE || this == RESERVE_ROUTE_EXTERNAL;
        }
    }
}
