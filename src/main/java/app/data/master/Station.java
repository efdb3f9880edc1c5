/*
 * Reads a station's id, name and coordinates from JSON into strings; Train builds one per
 * "stations" element, and a null element leaves every field null.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class Station {

	public String latitude;

	public String longitude;

	public String stationId;

	public String stationName;

	public Station(JSONObject paramJSONObject) {
		if(paramJSONObject==null) {
			return;
		}
		this.latitude = AppUtils.toStringOrNull(paramJSONObject.opt("latitude"));
		this.longitude = AppUtils.toStringOrNull(paramJSONObject.opt("longitude"));
		this.stationId = AppUtils.toStringOrNull(paramJSONObject.opt("stationId"));
		this.stationName = AppUtils.toStringOrNull(paramJSONObject.opt("stationName"));
	}

}
