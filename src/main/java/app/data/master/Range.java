/*
 * Reads "from" and "to" bounds from JSON as strings, without parsing or ordering them; null input
 * leaves both null.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class Range {

	public String from;

    public String to;

    public Range(JSONObject paramJSONObject) {
    	if(paramJSONObject==null) {
    		return;
    	}
        this.from = AppUtils.toStringOrNull(paramJSONObject.opt("from"));
        this.to = AppUtils.toStringOrNull(paramJSONObject.opt("to"));
    }

}
