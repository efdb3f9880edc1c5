/*
 * Holds one car of a car class, built by CarClassInfo from each element of its cars array. Every
 * field is copied through AppUtils.toStringOrNull from the JSON key of the same name.
 */
package app.data.master;

import app.util.AppUtils;

import org.json.JSONObject;

/**
 * マスターデータに含まれる車種区分ごとの車種情報です。
 * @see CarClassInfo#cars
 */
public class CarInfo {

    public String carCode;

    public String carName;

    /**
     * オンライン予約フラグ
     */
    public String onlineReserveFlg;

    /**
     * 優先貸し出し終了日
     */
    public String priorityRentEnd;

    /**
     * 優先貸し出し開始日
     */
    public String priorityRentStart;

    /**
     * サブクラス
     */
    public String subClass;

    /**
     * サムネイル
     */
    public String thumbnailUrl;

    /**
     * 車種詳細　Welcabの種類
     */
    public String welcabTypes;

    public String passengers;

    public String carNameNote;
    public String carListFlg;
    public String requestReserveFlg;
    public String fourWDFeeDisusedFlg;

    public CarInfo (JSONObject json) {
        // CarClassInfo passes null for a cars element that is not a JSON object; the resulting
        // CarInfo is still added to its list, with every field null.
        if (json == null) {
            return;
        }
        // json.opt returns null for a missing key, so none of these keys is required and none of
        // these reads throws.
        carCode = AppUtils.toStringOrNull(json.opt("carCode"));
        carName = AppUtils.toStringOrNull(json.opt("carName"));
        onlineReserveFlg = AppUtils.toStringOrNull(json.opt("onlineReserveFlg"));
        priorityRentEnd = AppUtils.toStringOrNull(json.opt("priorityRentEnd"));
        priorityRentStart = AppUtils.toStringOrNull(json.opt("priorityRentStart"));
        subClass = AppUtils.toStringOrNull(json.opt("subClass"));
        thumbnailUrl = AppUtils.toStringOrNull(json.opt("thumbnailUrl"));
        welcabTypes = AppUtils.toStringOrNull(json.opt("welcabTypes"));
        passengers = AppUtils.toStringOrNull(json.opt("passengers"));
        carNameNote = AppUtils.toStringOrNull(json.opt("carNameNote"));
        carListFlg = AppUtils.toStringOrNull(json.opt("carListFlg"));
        requestReserveFlg = AppUtils.toStringOrNull(json.opt("requestReserveFlg"));
        fourWDFeeDisusedFlg = AppUtils.toStringOrNull(json.opt("fourWDFeeDisusedFlg"));

    }
}
