/*
 * Stock search by a single class code. The empty constructor presets welcabType to the text form
 * of Cars.COLUMN_WELCAB_TYPES_NONE.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import java.io.Serializable;

import jp.co.melneren.rent.app.android.db.models.Cars;

public class GetStockByClassCode extends CarClassParameterBase implements Serializable {

  public String classCode;

  /**
   * 特別車
   */
  public String welcabType;

  public GetStockByClassCode() {
    this.welcabType = String.valueOf(Cars.COLUMN_WELCAB_TYPES_NONE);
  }

}
