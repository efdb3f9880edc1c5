/*
 * Plain mutable holder for one reservation with no behavior of its own. It keeps the number, start
 * and end as Calendars plus text forms, the pickup and return stores, the car and its class, the
 * welcab type and the AT, 4WD and smoking conditions. The Integer and Boolean fields can be null,
 * while the primitive flags and count start at false and 0.
 */
package jp.co.melneren.rent.app.android.common;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.Stores;

/**
 * 予約情報を含むオブジェクトです。
 */
public class ReservationInfo {
    /** 予約番号 */
    public Integer reservationNo;
    /** 出発日時 */
    public Calendar startDate;
    /** 出発日時（文字列） */
    public String startText;
    public String startTimeText;
    /** 帰着日時 */
    public Calendar endDate;
    /** 帰着日時（文字列） */
    public String endText;
    public String endTimeText;
    /** 貸出店舗 */
    public Stores pickupStore;
    /** 返却店舗 */
    public Stores returnStore;
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean thirdFlag = false;
    public int count = 0;
    /** 予約した車の情報 */
    public Cars car;
    /** 予約した車の区分情報 */
    public Classes carClass;
    /** 福祉車両種別 */
    public Integer welcabType;
    /** 条件（AT・4WD・喫煙） */
    public Boolean conditionAtFlg;
    public Boolean conditionFourwdFlg;
    public Boolean conditionSmokeFlg;
}
