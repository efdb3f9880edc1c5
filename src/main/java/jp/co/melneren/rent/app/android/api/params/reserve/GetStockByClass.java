/*
 * Stock search by car class. It adds a class code, a car code list, a welcab type and a sub-class
 * to the shared conditions.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import api.CarCodeList;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Stores;

public class GetStockByClass extends CarClassParameterBase implements Serializable {

  /**
   * クラスコード
   */
  public String classCode;

  /**
   * 車種
   */
  public CarCodeList carCodes;

  /**
   * 特別車
   */
  public String welcabType;

  public String subClass;

  /**
   * Only this constructor presets welcabType, to the text form of Cars.COLUMN_WELCAB_TYPES_NONE.
   */
  public GetStockByClass() {
    this.welcabType = String.valueOf(Cars.COLUMN_WELCAB_TYPES_NONE);
  }

  /**
   * Copies only the parent's date Calendars and its four store codes. Count, car conditions,
   * classCode, carCodes and welcabType stay null.
   */
  public GetStockByClass(CarClassParameterBase parent) {
    super(parent.getStartDateTimeCalendar(), parent.startRStore, parent.startStore,
        parent.getReturnDateTimeCalendar(), parent.returnRStore, parent.returnStore);
  }

  public GetStockByClass(Calendar startDateTime, Stores startStore,
                         Calendar returnDateTime, Stores returnStore, String classCode) {
    super(startDateTime, startStore, returnDateTime, returnStore);
    this.classCode = classCode;
  }
}
