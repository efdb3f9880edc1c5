/*
 * Builds request parameters from a local reservation, with dates sent as yyyyMMddHHmm text. In
 * easy-reserve mode it sends one car, the top group, and smoke, drive and transmission taken from
 * the app preferences or from fixed defaults. Otherwise it copies count, class, car, sub-class and
 * conditions from the reservation. When a previous reservation is given, its stores and times go
 * into the bef* fields.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.TopGroups;

public class HacchakuLimit extends ApiParameterBase {

  /**
   * Values a caller may pass as mode. The constructor stores mode without checking it.
   */
  public static final String GET_MODE_RESERVE = "1";
  public static final String GET_MODE_CHANGE = "2";
  /**
   * Both flags are set once in the constructor and read only there.
   */
  private boolean isEasyReserve;
  private boolean isChange;
  /**
   * 取得モード
   */
  public String mode;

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

  /**
   * クラスコード
   */
  public String classCode;

  /**
   * 車種コード
   */
  public String carCode;

  /**
   * サブクラス
   */
  public String subClass;

  /**
   * 変更前予約出発店舗
   */
  public String befStartStore;

  /**
   * 変更前予約出発店舗都道府県
   */
  public String befStartRStore;

  /**
   * 変更前予約出発日時
   */
  public String befStartDateTime;

  /**
   * 変更前予約到着店舗
   */
  public String befReturnStore;

  /**
   * 変更前予約到着店舗都道府県
   */
  public String befReturnRStore;

  /**
   * 変更前予約到着日時
   */
  public String befReturnDateTime;

  /**
   * トップグループ
   */
  public String topGroupNo;

  public HacchakuLimit(ReserveDatas reserve, String topGroupNo, String easyReserveFlag,
                       String mode, ReserveDatas changeFrom) {
    // Only the exact string "1" turns on easy-reserve mode. Null or any other value means normal
    // mode.
    isEasyReserve = easyReserveFlag != null && easyReserveFlag.equals("1");
    isChange = changeFrom != null;
    this.mode = mode;
    startRStore = reserve.startRStore;
    startStore = reserve.startStore;
    startDateTime = AppUtils.formatCalendarWithPattern(reserve.startDateTime,
        "yyyyMMddHHmm");
    returnRStore = reserve.returnRStore;
    returnStore = reserve.returnStore;
    returnDateTime = AppUtils.formatCalendarWithPattern(reserve.returnDateTime,
        "yyyyMMddHHmm");

    if (isEasyReserve) {
      // 簡易予約の場合はグループ・喫煙・4WD・ATのみ指定する
      this.num = "1";
      this.topGroupNo = topGroupNo;

      final TopGroups topGroup = TopGroups.findByCode(topGroupNo);
      boolean preferenceSettingsAvailable =
          ToyoRentaApplication.getPreference().hasSmokeSetting()
              && ToyoRentaApplication.getPreference().hasFourWdSetting()
              && ToyoRentaApplication.getPreference().hasAtSetting();
      // If any of the three preferences is missing, all three conditions use the fixed defaults,
      // so stored and default values are never mixed.
      if (!preferenceSettingsAvailable) {
        // A missing top group is handled like a special group and gets smoke "2".
        if (topGroup != null && !topGroup.isSpecialGroup()) {
          this.smoke = "1"; // 1)喫煙希望無し　2)喫煙希望有り
        } else {
          this.smoke = "2";
        }
        this.drive = "0";
        this.transmission = "1";
      } else {
        this.smoke =
            ToyoRentaApplication.getPreference().isSmokeSettingOn() ? "2"
                : "1"; // 喫煙希望条件 1)喫煙希望無し　2)喫煙希望有り
        if (ToyoRentaApplication.getPreference().isFourWdSettingOn()) {
          this.drive = "1"; // 1)4WD
        } else {
          this.drive = "0"; // 0)指定無し
        }
        // With the MT preference set, a top group whose code list contains "3" still gets
        // transmission "1".
        final String COLUMN_ADDITIONAL_ATS = "3";
        if (ToyoRentaApplication.getPreference().isAtSettingOn()) {
          this.transmission = "1"; // AT車のみ
        } else {
          this.transmission = "2"; // MT車のみ
          if (topGroup != null && topGroup.getCodeList().contains(COLUMN_ADDITIONAL_ATS)) {
            this.transmission = "1"; // AT車のみ
          }
        }
      }
      // Returning here skips classCode, carCode, subClass and every bef* field, so changeFrom has
      // no effect in easy-reserve mode.
      return;
    }

    this.num = String.valueOf(reserve.carCount);
    this.classCode = reserve.classCode;
    this.carCode = reserve.carCode;
    // subClass stays null when the reservation has no linked car.
    if (reserve.getCars() != null) {
      this.subClass = reserve.getCars().subClass;
    }
    this.smoke = reserve.getConditionSmokeString();
    this.drive = reserve.getConditionFourwdString();
    this.transmission = reserve.getConditionAtString();

    // The bef* fields carry the reservation being changed. Without changeFrom they stay null.
    if (isChange) {
      this.befStartStore = changeFrom.startStore;
      this.befStartRStore = changeFrom.startRStore;
      this.befStartDateTime = AppUtils.formatCalendarWithPattern(changeFrom.startDateTime,
          "yyyyMMddHHmm");
      this.befReturnStore = changeFrom.returnStore;
      this.befReturnRStore = changeFrom.returnRStore;
      this.befReturnDateTime = AppUtils.formatCalendarWithPattern(changeFrom.returnDateTime,
          "yyyyMMddHHmm");
    }
  }
}
