/*
 * Wraps one JSON object as an airport reference by copying its airportId value; a null object
 * leaves the field null.
 */
package app.airport;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 店舗基本情報 > 空港情報
 */
public class AirportRef
{
	public String airportId;

	/**
	 * コンストラクタ。
	 */
	public AirportRef(JSONObject jsonObject)
	{
    	if (jsonObject == null) { return; }

    	this.airportId = AppUtils.toStringOrNull(jsonObject.opt("airportId"));
	}
}
