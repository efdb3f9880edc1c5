package app.airport;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 店舗基本情報 > 駅情報
 */
public class StationRef
{

	/**
	 * stationId フィールド : 駅情報 ID。
	 */
	public String stationId;

	/**
	 * コンストラクタ。
	 */
	public StationRef(JSONObject jsonObject)
	{
    	// A null object leaves stationId null rather than throwing.
    	if (jsonObject == null) { return; }

    	this.stationId = AppUtils.toStringOrNull(jsonObject.opt("stationId"));
	}

}
