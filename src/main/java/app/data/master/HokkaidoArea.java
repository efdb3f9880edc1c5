/*
 * Builds an area from JSON: code and name come from "hokkaidoAreaCode" and "hokkaidoAreaName",
 * coordinates stay strings, and each element of "localTowns" becomes a LocalTown.
 */
package app.data.master;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class HokkaidoArea {

	public String areaCode;

	public String areaName;

	public String latitude;

	public String longitude;

	public List<LocalTown> localTowns;

	public HokkaidoArea(JSONObject paramJSONObject) {
		if (paramJSONObject != null) {
			this.areaCode = AppUtils.toStringOrNull(paramJSONObject.opt("hokkaidoAreaCode"));
			this.areaName = AppUtils.toStringOrNull(paramJSONObject.opt("hokkaidoAreaName"));
			this.latitude = AppUtils.toStringOrNull(paramJSONObject.opt("latitude"));
			this.longitude = AppUtils.toStringOrNull(paramJSONObject.opt("longitude"));
			// localTowns stays null when the key is missing or not an array, but an empty array
			// gives an empty list.
			JSONArray localJSONArray = paramJSONObject.optJSONArray("localTowns");
			if (localJSONArray != null) {
				List localArrayList = new ArrayList();
				for (int i = 0; i < localJSONArray.length(); i++) {

					// A non-object element gives null here, and LocalTown then keeps all fields
					// null, so the list has one entry per array index.
					JSONObject localJSONObject = localJSONArray.optJSONObject(i);

					localArrayList.add(new LocalTown(localJSONObject));
				}
				this.localTowns = localArrayList;
			}
		}
	}

}
