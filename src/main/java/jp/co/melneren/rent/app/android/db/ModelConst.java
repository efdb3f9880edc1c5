package jp.co.melneren.rent.app.android.db;

/**
 * Constants shared by the models. CarAmount is the enum of ModelConst$CarAmount.java, nested here
 * under the name its callers use (ModelConst.CarAmount); that file stays out of the build, since
 * both would compile to the same class.
 */
public class ModelConst {

  /**
   * Each constant maps to one stock status code from "0" to "3"; getCarAmount matches on that code.
   */
  public enum CarAmount {
    Nothing("0"), Less("1"), Avaliable("2"), CannotResereve("3");

    private final String stockStatus;

    private CarAmount(String status) {
      stockStatus = status;
    }

    public static CarAmount getCarAmount(String value) {
      for (CarAmount amount : CarAmount.values()) {
        if (amount.getStockStatus().equals(value)) {
          return amount;
        }
      }
      // No code matched, including a null value, so callers must handle null.
      return null;
    }

    /**
     * @return the stockStatus
     */
    public String getStockStatus() {
      return stockStatus;
    }
  }
}
