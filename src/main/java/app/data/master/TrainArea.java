/*
 * Top of a three-level tree: an area's code and name plus its "trains" array, each element parsed
 * into a Train, which in turn parses its Stations.
 */
package app.data.master;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class TrainArea {

	public String areaCode;

	public String areaName;

	public List<Train> trains;

	public TrainArea(JSONObject paramJSONObject) {
		if (paramJSONObject != null) {
			this.areaCode = AppUtils.toStringOrNull(paramJSONObject.opt("areaCode"));
			this.areaName = AppUtils.toStringOrNull(paramJSONObject.opt("areaName"));
			JSONArray localJSONArray = paramJSONObject.optJSONArray("trains");
			if (localJSONArray != null) {
				List localArrayList = new ArrayList();
				for (int i = 0; i < localJSONArray.length(); i++) {

					// A non-object element gives null, producing a Train with all fields null, so
					// trains has one entry per array index.
					JSONObject localJSONObject = localJSONArray.optJSONObject(i);

					localArrayList.add(new Train(localJSONObject));
				}
				this.trains = localArrayList;
			}
		}
	}

}
