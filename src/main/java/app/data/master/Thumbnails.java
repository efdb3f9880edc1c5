/*
 * Turns a JSON object into a main thumbnail URL and a list: each key of the "thumbnails" object
 * becomes a Thumbnail holding that key and its value as url.
 */
package app.data.master;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class Thumbnails {

	public String mainThumbnailUrl;

	public List<Thumbnail> thumbnails;

	public Thumbnails(JSONObject paramJSONObject) throws JSONException {
		if (paramJSONObject != null) {
			// The cast needs "mainThumbnailUrl" to be a string or absent; opt returns null for a
			// missing key.
			this.mainThumbnailUrl = (String)paramJSONObject.opt("mainThumbnailUrl");
			JSONObject localJSONObject1 = paramJSONObject.optJSONObject("thumbnails");
			// thumbnails stays null when "thumbnails" is missing or not an object.
			if (localJSONObject1 != null) {
				List localArrayList = new ArrayList();
				Iterator localIterator = localJSONObject1.keys();
				// Entries follow whatever order keys() yields.
				while (localIterator.hasNext()) {

					String localObject = (String)localIterator.next();
					Thumbnail localJSONObject = new Thumbnail();

					localJSONObject.key = localObject;
					JSONObject objJSONObject = localJSONObject1;

					String objString = AppUtils.toStringOrNull(objJSONObject.get(localObject));
					localJSONObject.url = objString;


					localArrayList.add(localJSONObject);
				}
				this.thumbnails = localArrayList;
			}
		}
	}

}
