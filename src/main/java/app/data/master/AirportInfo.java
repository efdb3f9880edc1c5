/*
 * Holds one airport entry from the master data. Each field is converted through
 * AppUtils.toStringOrNull from the JSON key of the same name, and AreaInfo builds one instance per
 * element of its airports array.
 */
package app.data.master;

import app.util.AppUtils;

import org.json.JSONObject;

/**
 * マスターデータに含まれる空港情報です。
 * @see AreaInfo#airports
 */
public class AirportInfo {

    /**
     * 空港ID
     */
    public String airportId;

    /**
     * 空港名
     */
    public String airportName;

    /**
     * 緯度
     */
    public String latitude;

    /**
     * 経度
     */
    public String longitude;

    /**
     * 都道府県コード
     */
    public String prefCode;

    public AirportInfo (JSONObject json) {
        // AreaInfo passes null for an airports element that is not a JSON object; the instance is
        // still added, with every field null.
        if (json == null) {
            return;
        }
        airportId = AppUtils.toStringOrNull(json.opt("airportId"));
        airportName = AppUtils.toStringOrNull(json.opt("airportName"));
        latitude = AppUtils.toStringOrNull(json.opt("latitude"));
        longitude = AppUtils.toStringOrNull(json.opt("longitude"));
        prefCode = AppUtils.toStringOrNull(json.opt("prefCode"));
    }
}
