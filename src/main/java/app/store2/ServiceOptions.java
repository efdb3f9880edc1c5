/*
 * Copies a store's service options from one JSON object. Some are read as int flags and the
 * others, prices included, as text.
 */
package app.store2;

import org.json.JSONObject;

import app.util.AppUtils;

public class ServiceOptions {

    /**
     * 車両お任せレンタル
     */
    public int assignCar;

    /**
     * 車両お任せレンタル料金1
     */
    public String assignCarPrice1;

    /**
     * 車両お任せレンタル料金2
     */
    public String assignCarPrice2;

    /**
     * バリアフリーステーション
     */
    public int barrierFree;

    /**
     * ETCレンタカー
     */
    public String etcRent;

    /**
     * 乗捨
     */
    public int oneway;

    /**
     * 乗捨テキスト
     */
    public String onewayText;

    /**
     * 乗捨対象外車種
     */
    public String onewayExceptCars;

    /**
     * 店舗引取
     */
    public int pickup;

    /**
     * 店舗引取情報
     */
    public String pickupNotes;

    /**
     * セルフチェックイン
     */
    public String selfCheckin;

    /**
     * 店舗引継
     */
    public int takingOver;

    /**
     * 店舗引継料金1
     */
    public String takingOverPrice1;

    /**
     * 店舗引継料金2
     */
    public String takingOverPrice2;

    /**
     * コンストラクタ
     */
    public ServiceOptions(JSONObject jsonObject) {
        // A null input leaves the int fields at 0 and the string fields null.
        if (jsonObject == null) {
            // Invalid JSON object
            return;
        }
        // optInt with default 0 turns a missing or non-numeric value into 0, so 0 stands both for
        // off and for absent.
        this.assignCar = jsonObject.optInt("assignCar", 0);
        // Prices are kept as converted text and are not parsed, so any arithmetic on them needs
        // its own parsing.
        this.assignCarPrice1 = AppUtils.toStringOrNull(jsonObject.opt("assignCarPrice1"));
        this.assignCarPrice2 = AppUtils.toStringOrNull(jsonObject.opt("assignCarPrice2"));
        this.barrierFree = jsonObject.optInt("barrierFree", 0);
        // etcRent and selfCheckin are read as text, unlike the int options, so checks on them have
        // to use string values.
        this.etcRent = AppUtils.toStringOrNull(jsonObject.opt("etcRent"));
        this.oneway = jsonObject.optInt("oneway", 0);
        this.onewayText = AppUtils.toStringOrNull(jsonObject.opt("onewayText"));
        this.onewayExceptCars = AppUtils.toStringOrNull(jsonObject.opt("onewayExceptCars"));
        // pickup is an int flag, while its details in pickupNotes are copied as text.
        this.pickup = jsonObject.optInt("pickup", 0);
        this.pickupNotes = AppUtils.toStringOrNull(jsonObject.opt("pickupNotes"));
        this.selfCheckin = AppUtils.toStringOrNull(jsonObject.opt("selfCheckin"));
        this.takingOver = jsonObject.optInt("takingOver", 0);
        this.takingOverPrice1 = AppUtils.toStringOrNull(jsonObject.opt("takingOverPrice1"));
        this.takingOverPrice2 = AppUtils.toStringOrNull(jsonObject.opt("takingOverPrice2"));
    }
}
