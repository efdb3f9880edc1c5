/*
 * Parses a train's code and name and turns each element of its "stations" array into a Station;
 * TrainArea creates one Train per "trains" element.
 */
package app.data.master;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class Train {

	public String trainCode;

	public String trainName;

	public List<Station> stations;

	public Train(JSONObject paramJSONObject) {
		if (paramJSONObject != null) {
			this.trainCode = AppUtils.toStringOrNull(paramJSONObject.opt("trainCode"));
			this.trainName = AppUtils.toStringOrNull(paramJSONObject.opt("trainName"));
			// stations stays null if the key is missing or not an array; an empty array yields an
			// empty list.
			JSONArray localJSONArray = paramJSONObject.optJSONArray("stations");
			if (localJSONArray != null) {
				List localArrayList = new ArrayList();
				for (int i = 0; i < localJSONArray.length(); i++) {

					JSONObject localJSONObject = localJSONArray.optJSONObject(i);

					localArrayList.add(new Station(localJSONObject));
				}
				this.stations = localArrayList;
			}
		}
	}

}
