/*
 * Maps the detail record of one store from JSON. Scalar values are copied as text, and the
 * holidays, opening hours and service options objects are handed to Holidays, OpenHours and
 * ServiceOptions. The result is read only through its public fields after construction.
 */
package app.store2;

import org.json.JSONObject;

import app.util.AppUtils;

public class StoreDetail {

    /**
     * address1 and address2 are copied as separate parts; nothing joins them here.
     */
    public String address1;

    public String address2;

    /**
     * フリーテキスト説明
     */
    public String guide;

    /**
     * 休業日
     */
    public Holidays holidays;

    /**
     * 緯度
     */
    public String latitude;

    /**
     * 経度
     */
    public String longitude;

    /**
     * メッセージ
     */
    public String message;

    public String noSelectFlg;

    /**
     * 営業時間
     */
    public OpenHours openHours;

    /**
     * 都道府県
     */
    public String prefecture;

    /**
     * オプション情報
     */
    public ServiceOptions services;

    /**
     * 店舗コード
     */
    public String storeCode;

    /**
     * 店舗名
     */
    public String storeName;

    /**
     * 店舗名カナ
     */
    public String storeNameKana;

    /**
     * 店舗Ｒコード
     */
    public String storeRcode;

    /**
     * 電話番号
     */
    public String tel;

    /**
     * 郵便番号
     */
    public String zip;

    /**
     * freeTel, noticeTitle, noticeDetail and targetDate are copied as text from keys of the same
     * name, with no format check.
     */
    public String freeTel;

    public String noticeTitle;

    public String noticeDetail;

    public String targetDate;

    /**
     * セルフステーション対応店フラグ
     */
    public String selfStationFlg;

    /**
     * セルフステーション名
     */
    public String selfStationName;

    /**
     * セルフステーション名(略記)
     */
    public String selfStationAbbrName;

    /**
     * 空港店舗詳細URL
     */
    public String airPortDetailUrl;

    /**
     * 店舗の状態（"1" のとき予約画面は店舗詳細を表示して先へ進まない）
     */
    public String status;

    /**
     * Reads each field from the key of the same name. The store R code comes from the key
     * storeRcode, and JSON lookups are case-sensitive.
     */
    public StoreDetail(JSONObject jsonObject) {
        // With a null input every field stays null, holidays, openHours and services included.
        if (jsonObject == null) {
            // 必須データなし
            return;
        }
        this.address1 = AppUtils.toStringOrNull(jsonObject.opt("address1"));
        this.address2 = AppUtils.toStringOrNull(jsonObject.opt("address2"));
        this.guide = AppUtils.toStringOrNull(jsonObject.opt("guide"));
        // Once the input is non-null, the three nested objects are always constructed even when
        // their keys are missing. They are then never null, though their contents may be empty.
        this.holidays = new Holidays(jsonObject.optJSONObject("holidays"));
        this.latitude = AppUtils.toStringOrNull(jsonObject.opt("latitude"));
        this.longitude = AppUtils.toStringOrNull(jsonObject.opt("longitude"));
        this.message = AppUtils.toStringOrNull(jsonObject.opt("message"));
        this.noSelectFlg = AppUtils.toStringOrNull(jsonObject.opt("noSelectFlg"));
        this.openHours = new OpenHours(jsonObject.optJSONObject("openHours"));
        this.prefecture = AppUtils.toStringOrNull(jsonObject.opt("prefecture"));
        this.services = new ServiceOptions(jsonObject.optJSONObject("services"));
        this.storeCode = AppUtils.toStringOrNull(jsonObject.opt("storeCode"));
        this.storeName = AppUtils.toStringOrNull(jsonObject.opt("storeName"));
        this.storeNameKana = AppUtils.toStringOrNull(jsonObject.opt("storeNameKana"));
        this.storeRcode = AppUtils.toStringOrNull(jsonObject.opt("storeRcode"));
        this.tel = AppUtils.toStringOrNull(jsonObject.opt("tel"));
        this.freeTel = AppUtils.toStringOrNull(jsonObject.opt("freeTel"));
        this.zip = AppUtils.toStringOrNull(jsonObject.opt("zip"));
        this.noticeTitle = AppUtils.toStringOrNull(jsonObject.opt("noticeTitle"));
        this.noticeDetail = AppUtils.toStringOrNull(jsonObject.opt("noticeDetail"));
        this.targetDate = AppUtils.toStringOrNull(jsonObject.opt("targetDate"));
        // セルフステーション情報
        this.selfStationFlg = AppUtils.toStringOrNull(jsonObject.opt("selfStationFlg"));
        this.selfStationName = AppUtils.toStringOrNull(jsonObject.opt("selfStationName"));
        this.selfStationAbbrName = AppUtils.toStringOrNull(jsonObject.opt("selfStationAbbrName"));
        // 空港店舗詳細URL
        this.airPortDetailUrl = AppUtils.toStringOrNull(jsonObject.opt("airPortDetailUrl"));
        // status is read from the detail object itself, separately from the status field of
        // StoreResponse.
        this.status = AppUtils.toStringOrNull(jsonObject.opt("status"));
    }
}
