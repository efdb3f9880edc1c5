/*
 * Holds one prefecture from MasterData's areaList, with its code, name and coordinates. It also
 * holds LocalTown entries built from its localTowns array in order.
 */
package app.data.master;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrefectureInfo {
	
	public String prefCode;
	
	public String prefName;
	
	public String latitude;
	
	public String longitude;
	
	public List<LocalTown> localTowns;

	public PrefectureInfo (JSONObject json) {
		if (json == null) {
			return;
		}
		prefCode = AppUtils.toStringOrNull(json.opt("prefCode"));
		prefName = AppUtils.toStringOrNull(json.opt("perfName"));
		latitude = AppUtils.toStringOrNull(json.opt("latitude"));
		longitude = AppUtils.toStringOrNull(json.opt("longitude"));
		JSONArray arr = json.optJSONArray("localTowns");
		// localTowns stays null when the key is missing or not an array; a non-object element
		// still adds a LocalTown built from null.
		if (arr != null) {
			List list = new ArrayList();
			for (int cnt = 0; cnt < arr.length(); cnt++) {
				JSONObject col = arr.optJSONObject(cnt);
				list.add(new LocalTown (col));
			}
			localTowns = list;
		}
	}
}
