/*
 * Parses text into a JSONObject, logs it, and rethrows any JSONException unchecked as
 * RuntimeException, so malformed input fails the caller.
 */
package api;

import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {
	public static JSONObject parseJsonObject(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Logger.debug(json.toString());
			return json;
		} catch (JSONException e) {
			Logger.warnWithThrowable("", e);
			throw new RuntimeException(e);
		}
	}
}
