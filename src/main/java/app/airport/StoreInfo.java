/*
 * Maps one store entry from JSON onto public fields. The airport and station arrays become lists
 * of AirportRef and StationRef objects, and every other value is copied through
 * AppUtils.toStringOrNull. Callers read the fields directly after construction; nothing is
 * validated or recomputed later.
 */
package app.airport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 店舗情報。
 */
public class StoreInfo
{

	/**
	 * airportIdList フィールド : 連動空港リスト。
	 */
	public List airportIdList;

	/**
	 * hokkaidoAreaCode フィールド : 北海道エリアコード。
	 */
	public String hokkaidoAreaCode;

	/**
	 * hokkaidoAreaName フィールド : 北海道エリア名称。
	 */
	public String hokkaidoAreaName;

	/**
	 * latitude フィールド : 緯度。
	 */
	public String latitude;

	/**
	 * longitude フィールド : 経度。
	 */
	public String longitude;

	/**
	 * noSelectFlg フィールド : 選択不可フラグ。
	 */
	public String noSelectFlg;

	/**
	 * prefCode フィールド : 都道府県コード。
	 */
	public String prefCode;

	/**
	 * prefName フィールド : 都道府県名。
	 */
	public String prefName;

	/**
	 * stationIdList フィールド : 連動駅リスト。
	 */
	public List stationIdList;

	/**
	 * storeCode フィールド : 店舗コード。
	 */
	public String storeCode;

	/**
	 * storeName フィールド : 店舗名。
	 */
	public String storeName;

	/**
	 * storeNameKana フィールド : 店舗名カナ。
	 */
	public String storeNameKana;

	/**
	 * storeRCode フィールド : 店舗Rコード。
	 */
	public String storeRCode;

	/**
	 * townCode フィールド : 市区町村コード。
	 */
	public String townCode;

	/**
	 * tel フィールド : 電話番号。
	 */
	public String tel;

	/**
	 * selfStationFlg フィールド : セルフステーションフラグ。
	 */
	public String selfStationFlg;

	/**
	 * selfStationName フィールド : セルフステーション名
	 */
	public String selfStationName;

	/**
	 * selfStationAbbrName フィールド : セルフステーション名（略記）
	 */
	public String selfStationAbbrName;

	/**
	 * neoCoreFlg フィールド : ネオコア対象フラグ。
	 */
	public String neoCoreFlg;

	/**
	 * コンストラクタ。
	 */
	public StoreInfo(JSONObject jsonObject)
	{
    	// With a null input every field stays null, both lists included.
    	if (jsonObject == null) { return; }

    	// optJSONArray gives null for a missing or non-array key, so airportIdList stays null
    	// then, while an empty array yields an empty list; callers have to tell the two apart.
    	JSONArray jsonArray1 = jsonObject.optJSONArray("airportIdList");
        if (jsonArray1 != null)
        {
            // The raw list holds AirportRef objects, one per array position, not ID strings.
            List list = new ArrayList();
            for (int index = 0; index < jsonArray1.length(); index++)
            {
            	// optJSONObject returns null for an entry that is not an object; AirportRef then
            	// stays empty but still takes its slot, so the list size equals the array length.
            	// For example [{"airportId":"A"},"x"] gives two elements, the second with a null
            	// airportId.
            	JSONObject jsonObject0 = jsonArray1.optJSONObject(index);
    			list.add(new AirportRef(jsonObject0));
            }
            this.airportIdList = list;
        }

        // Latitude and longitude are kept as text and are not parsed to numbers.
        this.hokkaidoAreaCode = AppUtils.toStringOrNull(jsonObject.opt("hokkaidoAreaCode"));
        this.hokkaidoAreaName = AppUtils.toStringOrNull(jsonObject.opt("hokkaidoAreaName"));
        this.latitude = AppUtils.toStringOrNull(jsonObject.opt("latitude"));
        this.longitude = AppUtils.toStringOrNull(jsonObject.opt("longitude"));
        this.noSelectFlg = AppUtils.toStringOrNull(jsonObject.opt("noSelectFlg"));
        this.prefCode = AppUtils.toStringOrNull(jsonObject.opt("prefCode"));
        this.prefName = AppUtils.toStringOrNull(jsonObject.opt("prefName"));

        // stationIdList follows the same rules: it is null when the key is absent, and otherwise
        // holds one StationRef per array entry.
        JSONArray jsonArray2 = jsonObject.optJSONArray("stationIdList");
        if (jsonArray2 != null)
        {
            List list = new ArrayList();
            for (int index = 0; index < jsonArray2.length(); index++)
            {
            	JSONObject jsonObject0 = jsonArray2.optJSONObject(index);
    			list.add(new StationRef(jsonObject0));
            }
            this.stationIdList = list;
        }

        this.storeCode = AppUtils.toStringOrNull(jsonObject.opt("storeCode"));
        this.storeName = AppUtils.toStringOrNull(jsonObject.opt("storeName"));
        this.storeNameKana = AppUtils.toStringOrNull(jsonObject.opt("storeNameKana"));
        this.storeRCode = AppUtils.toStringOrNull(jsonObject.opt("storeRCode"));
        this.townCode = AppUtils.toStringOrNull(jsonObject.opt("townCode"));

        this.tel = AppUtils.toStringOrNull(jsonObject.opt("tel"));
        this.selfStationFlg = AppUtils.toStringOrNull(jsonObject.opt("selfStationFlg"));
        this.selfStationName = AppUtils.toStringOrNull(jsonObject.opt("selfStationName"));
        this.selfStationAbbrName = AppUtils.toStringOrNull(jsonObject.opt("selfStationAbbrName"));
        this.neoCoreFlg = AppUtils.toStringOrNull(jsonObject.opt("neoCoreFlg"));

        // returnRStore and returnStore are read like the other strings; their fields are declared
        // after the constructor.
        this.returnRStore = AppUtils.toStringOrNull(jsonObject.opt("returnRStore"));
        this.returnStore = AppUtils.toStringOrNull(jsonObject.opt("returnStore"));
	}

    public String returnRStore;

    public String returnStore;
}
