/*
 * Defines the car-type record (`Cars`), the flag and welfare-vehicle codes stored with it, and
 * helpers that read it from the database or build placeholder cars. Lookups filter on car code
 * alone and take the first row. `getCars` returns null when nothing matches, while `getCar`
 * returns either an "unregistered" placeholder or a pseudo-car whose code is `CAR_CODE_LEAVE`. The
 * display helpers depend on that pseudo-code to decide whether to append the class name to the car
 * name.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.ModelConst;

/**
 * 車種テーブル
 */
public class Cars extends AppModelTimestamp implements Serializable, Cloneable {

    /** 車種コード：車体指定なし車種 */
    public static final String CAR_CODE_LEAVE = "-1";

    /** 車種リスト表示対象フラグ：ON */
    public static final String COLUMN_CAR_LIST_FLG_ON = "1";
    /** 車種リスト表示対象フラグ：OFF */
    public static final String COLUMN_CAR_LIST_FLG_OFF = "0";

    /** ネット予約対象フラグ：ON */
    public static final String COLUMN_ONLINERESERVE_FLG_ONLINE = "1";
    public static final String COLUMN_ONLINERESERVE_FLG_OFFLINE = "0";

    /** 4WD料金対象外フラグ：対象外 */
    public static final String FOUR_WD_FEE_DISUSED_FLG_DISUSED = "1";

    /** 車種在庫状態：なし */
    public static final String CARS_STOCK_STATUS_NOTHING = "0";

    /** 車種在庫状態：僅か */
    public static final String CARS_STOCK_STATUS_LESS = "1";

    /** 車種在庫状態：ご予約可 */
    public static final String CARS_STOCK_STATUS_AVALIABLE = "2";

    /** 車種在庫状態：×予約不可 */
    public static final String CARS_STOCK_STATUS_CANNOTRESEREVE = "3";

    /** 車種リクエスト予約可能フラグ：ON */
    public static final String REQUEST_RESERVE_FLG_ON = "1";
    /** 福祉車両タイプ */
    public static final Integer COLUMN_WELCAB_TYPES_NONE = 0;
    /**
     * Any value other than `COLUMN_WELCAB_TYPES_NONE` makes `isWelcab` return true. These codes
     * are also the keys passed to `getWelcabTypeText`.
     */
    public static final Integer COLUMN_WELCAB_TYPES_W_CHAIR_SLOPE = 1;
    public static final Integer COLUMN_WELCAB_TYPES_S_LIFTUP = 2;
    public static final Integer COLUMN_WELCAB_TYPES_SLIDE_R_KAITEN = 3;
    public static final Integer COLUMN_WELCAB_TYPES_SLIDE_P_KAITEN = 4;
    public static final Integer COLUMN_WELCAB_TYPES_P_LIFTUP = 5;
    public static final Integer COLUMN_WELCAB_TYPES_S_ACCESS = 6;

    /**
     * `clone` gives the copy its own clone of this object, so changes to the copy's class do not
     * reach the original.
     */
    public Classes classes;

    public String classesClassCode;

    // 車種コード
    public String carCode;

    // 車種名
    public String carName;

    // サムネール画像URL
    public String thumbnailUrl;

    // ネット予約対象フラグ
    public boolean onlineReserveFlg = false;

    // 車種リスト表示対象フラグ
    public boolean carListFlg = false;

    // 車種リクエスト予約可能フラグ
    public Boolean requestReserveFlg = Boolean.FALSE;

    // 4WD料金対象外フラグ
    public Boolean fourWDFeeDisusedFlg = Boolean.FALSE;

    // 福祉車両タイプ
    public Integer welcabType = COLUMN_WELCAB_TYPES_NONE;

    public String welcabTypesJson;

    public int stock;

    // 定員
    public Integer passengers;

    // 車種（括弧内）
    public String carNameNote;

    // サブクラス
    public String subClass;

    public ModelConst.CarAmount carAmount;

    public boolean suspendedFlg = false;

    public Date priorityRentStart;

    public Date priorityRentEnd;

    public Cars() {
    }

    public Cars(String classesClassCode, String carCode) {
        this.classesClassCode = classesClassCode;
        this.carCode = carCode;
    }

    /**
     * The delete has no condition, so it removes every row of the car table.
     */
    public static void deleteAll() {
        SQLite.delete(Cars.class).execute();
    }

    /**
     * 車種を検索する
     *
     * @param carCode 車種コード
     * @return データが無い場合はnull
     */
    public static Cars getCars(String carCode) {

        // Only the car code is in the condition; the class code is not filtered. If several rows
        // share a code, whichever row comes first in the list is used.
        Where<Cars> select = SQLite.select().from(Cars.class).where(CarsAdapter.carCodeColumn.eq(carCode));
        Logger.debug("実行SQL：sql=" + select.getQuery());

        /** 車種データ取得 */
        List<Cars> list = select.queryList();
        // Callers must handle null here; `getCar` instead turns an empty result into a placeholder
        // car.
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public Cars clone() {
        // Stays null if `super.clone()` throws, so callers can receive null.
        Cars obj = null;
        try {
            // java.lang.Object#clone()を使うには、Cloneableを実装している必要がある
            obj = (Cars) super.clone();

            // 車種クラスはclone()で複製する
            if (classes != null) {
                obj.classes = classes.clone();
            }
            // Unlike `classes`, `carAmount` keeps the same reference, so the copy and the original
            // share one `carAmount` object.
            if (carAmount != null) {
                obj.carAmount = carAmount;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The name comes from a string resource, so an application context must be available.
     * `getCarNameOrLeaveCarClass` always appends the class name for this code.
     */
    public static Cars getLeaveCarData(String classesClassCode) {
        Cars cars = new Cars(classesClassCode, CAR_CODE_LEAVE);
        cars.carName = ToyoRentaApplication.getContext().getString(R.string.common_car_leave);
        return cars;
    }

    /**
     * Fills every field a screen might read with fixed values so that an unknown car code can
     * still be shown.
     */
    private static Cars getUnknownCar(String classesClassCode, String carCode) {
        Cars car = new Cars();
        car.classesClassCode = classesClassCode;
        car.carCode = carCode;
        car.carName = "未登録の車体";
        car.thumbnailUrl = "main.jpg";
        car.welcabTypesJson = "[0]";
        car.onlineReserveFlg = false;
        // Both dates point to the same `Date` instance, set to the moment of creation.
        car.priorityRentStart = car.priorityRentEnd = new Date();
        car.passengers = 9;
        car.carNameNote = "9";
        car.carListFlg = false;
        car.requestReserveFlg = car.fourWDFeeDisusedFlg = false;

        return car;
    }

    public static String getWelcabTypeText(Integer type) {
        // The lookup key is the decimal text of the type; for example, 2 becomes "2". A null type
        // throws `NullPointerException` at `toString`.
        return (String) ToyoRentaApplication.getInstance().getTypeLabels().get(type.toString());
    }

    /**
     * 車種を取得する
     *
     * @param shopCd   車種クラスコード
     * @param carCode  車種コード
     * @param clearDbo テーブルを使用するフラグ（テーブルを使う場合にtrue,　使わないばあいfalse）
     * @return 車種（テーブルに無い場合は未登録の車体、テーブルを使わない場合は車体指定なし車種）
     */
    public Cars getCar(String shopCd, String carCode, Boolean clearDbo) {
        // Reads no fields of this instance; the result depends only on the arguments.
        Cars retCar;

        // データベースから取得する
        if (clearDbo != null && clearDbo) {
            // Same query as `getCars`, but an empty result yields a placeholder instead of null.
            Where<Cars> select = SQLite.select().from(Cars.class).where(CarsAdapter.carCodeColumn.eq(carCode));

            Logger.debug("実行SQL：sql=" + select.getQuery());
            final List<Cars> list = select.queryList();
            if (list.isEmpty()) {
                // Here `shopCd` is used unchanged as the class code, while the branch without a
                // lookup first passes it through `LegacyClassCode.convertOldClassCode`.
                retCar = getUnknownCar(shopCd, carCode);
                return retCar;
            }

            retCar = list.get(0);
        } else {
            // 車体指定なし車種
            retCar = Cars.getLeaveCarData(LegacyClassCode.convertOldClassCode(shopCd));
        }

        // A null or false `clearDbo` skips the database and ignores `carCode`, returning the
        // pseudo-car for the converted class code.
        return retCar;
    }

    /**
     * 車種名を取得する：車体指定なし車種、または指定時はクラス名をカッコ付きで付ける
     */
    public String getCarNameOrLeaveCarClass(boolean classCodeOnly) {
        // `carCode` must be non-null or `equals` throws. For example, with `carName` "X" and code
        // "-1" the result is "X(" plus the class display name plus ")", whatever `classCodeOnly`
        // is.
        if (carCode.equals(Cars.CAR_CODE_LEAVE)) {
            return String.format("%s(%s)", carName
                    , Classes.getDisplayClassCodeName(classesClassCode, false));
        } else {
            // For a real car, the class suffix is added only when asked; otherwise the bare name
            // is returned.
            if (classCodeOnly) {
                return String.format("%s(%s)", carName
                        , Classes.getDisplayClassCodeName(classesClassCode, false));

            } else {
                return carName;
            }
        }
    }

    /**
     * 車種名（カッコ）を整形して取得する
     */
    public String getCarNameNote() {
        if (isEmptyCarNameNote()) {
            return "";
        }
        return ToyoRentaApplication.getContext().getString(R.string.common_car_class_name, carNameNote);
    }

    /**
     * 車種名（カッコ）が未設定かを判定する
     */
    public boolean isEmptyCarNameNote() {
        // "0" counts as unset, so `getCarNameNote` returns "" for it just as for null or empty.
        return carNameNote == null || "".equals(carNameNote) || "0".equals(carNameNote);
    }

    public boolean isWelcab() {
        // A null type counts as not a welfare vehicle.
        return welcabType != null && !COLUMN_WELCAB_TYPES_NONE.equals(welcabType);
    }
}
