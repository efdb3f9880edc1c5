/*
 * Reads a town's "code", "name", "latitude" and "longitude" from JSON as strings; HokkaidoArea
 * creates one per "localTowns" element, null elements included.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class LocalTown {

	public String code;

	public String name;

	public String latitude;

	public String longitude;

	public LocalTown(JSONObject paramJSONObject) {
		if(paramJSONObject==null) {
			return;
		}
		this.code = AppUtils.toStringOrNull(paramJSONObject.opt("code"));
		this.name = AppUtils.toStringOrNull(paramJSONObject.opt("name"));
		this.latitude = AppUtils.toStringOrNull(paramJSONObject.opt("latitude"));
		this.longitude = AppUtils.toStringOrNull(paramJSONObject.opt("longitude"));
	}

}
