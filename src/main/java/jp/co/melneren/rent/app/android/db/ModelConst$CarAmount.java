/*
 * Maps the stock-status codes "0" to "3" onto four enum constants and finds a constant from its
 * code string.
 */
package jp.co.melneren.rent.app.android.db;

public enum ModelConst$CarAmount {
  Nothing("0"), Less("1"), Avaliable("2"), CannotResereve("3");

  private final String stockStatus;

  private ModelConst$CarAmount(String status) {
    stockStatus = status;
  }

  /**
   * Scans values() in order and returns null when no code equals value, including a null value;
   * for example "2" gives Avaliable and "9" gives null.
   */
  public static ModelConst$CarAmount getCarAmount(String value) {
    for (ModelConst$CarAmount amount : ModelConst$CarAmount.values()) {
      if (amount.getStockStatus().equals(value)) {
        return amount;
      }
    }
    return null;
  }

  /**
   * @return the stockStatus
   */
  public String getStockStatus() {
    return stockStatus;
  }
}
