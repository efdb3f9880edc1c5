/*
 * Shared search conditions for car class and stock requests: departure and return dates, stores
 * and prefecture codes, plus car conditions, all as strings for the request map. The two
 * constructors keep the Calendar objects beside their text form, so the copy constructor of
 * GetStockByClass can rebuild a child from a parent.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import app.util.AppUtils;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;
import jp.co.melneren.rent.app.android.db.models.Stores;

public class CarClassParameterBase extends ApiParameterBase implements
    Serializable {

  /**
   * 出発日時
   */
  public String startDateTime;

  /**
   * 出発店舗
   */
  public String startStore;

  /**
   * 出発都道府県
   */
  public String startRStore;

  /**
   * 到着日時
   */
  public String returnDateTime;

  /**
   * 到着店舗
   */
  public String returnStore;

  /**
   * 到着都道府県
   */
  public String returnRStore;

  /**
   * 台数
   */
  public String num;

  /**
   * 喫煙条件
   */
  public String smoke;

  /**
   * 四輪駆動条件
   */
  public String drive;

  /**
   * AT車／MT車
   */
  public String transmission;

  public String carConditionStudLess;

  /**
   * Set only by the constructors that take Calendars. After the no-argument constructor it stays
   * null.
   */
  private Calendar startDateTimeCalendar;

  private Calendar returnDateTimeCalendar;

  public CarClassParameterBase() {
    super();
  }

  /**
   * Reads storeCode and storeRCode from each Stores, so a null store throws NullPointerException.
   * Dates become twelve-digit text running from year to minute. Count and car conditions are left
   * null.
   */
  public CarClassParameterBase(Calendar startDateTime, Stores startStore,
                               Calendar returnDateTime, Stores returnStore) {
    this.startDateTimeCalendar = startDateTime;
    this.startDateTime = AppUtils.formatCalendarWithPattern(startDateTime,
        "yyyyMMddHHmm");
    this.startRStore = startStore.storeRCode;
    this.startStore = startStore.storeCode;
    this.returnDateTimeCalendar = returnDateTime;
    this.returnDateTime = AppUtils.formatCalendarWithPattern(returnDateTime,
        "yyyyMMddHHmm");
    this.returnRStore = returnStore.storeRCode;
    this.returnStore = returnStore.storeCode;
  }

  /**
   * Same as the Stores form, but takes the codes directly and stores them as given.
   */
  public CarClassParameterBase(Calendar startDateTime, String startRStore,
                               String startStore, Calendar returnDateTime,
                               String returnRStore, String returnStore) {
    this.startDateTimeCalendar = startDateTime;
    this.startDateTime = AppUtils.formatCalendarWithPattern(startDateTime,
        "yyyyMMddHHmm");
    this.startRStore = startRStore;
    this.startStore = startStore;
    this.returnDateTimeCalendar = returnDateTime;
    this.returnDateTime = AppUtils.formatCalendarWithPattern(returnDateTime,
        "yyyyMMddHHmm");
    this.returnRStore = returnRStore;
    this.returnStore = returnStore;
  }

  /**
   * Returns the same Calendar that was passed in, not a copy. Changing it later does not update
   * the returnDateTime text.
   */
  public Calendar getReturnDateTimeCalendar() {
    return this.returnDateTimeCalendar;
  }

  public Calendar getStartDateTimeCalendar() {
    return this.startDateTimeCalendar;
  }
}
