/*
 * Holds a parsed response: "data" goes to MasterData and "status" is cast to String; a null input
 * leaves both fields null.
 */
package app.data.master;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

	public MasterData data;

	public String status;

	public ApiResponse(JSONObject paramJSONObject) throws JSONException {
		if(paramJSONObject==null) {
			return;
		}
		this.data = new MasterData(paramJSONObject.optJSONObject("data"));
		this.status = (String)paramJSONObject.opt("status");
	}

}
