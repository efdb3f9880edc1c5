/*
 * Reads "topGroupNo", "topGroupNoName" and "groupNo" from JSON into string fields; a null object
 * returns early and leaves all three null.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class TopGroup {

	public String topGroupNo;

    public String topGroupNoName;

    public String groupNo;

    public TopGroup(JSONObject paramJSONObject) {
    	if(paramJSONObject==null) {
    		return;
    	}
        this.topGroupNo = AppUtils.toStringOrNull(paramJSONObject.opt("topGroupNo"));
        this.topGroupNoName = AppUtils.toStringOrNull(paramJSONObject.opt("topGroupNoName"));
        this.groupNo = AppUtils.toStringOrNull(paramJSONObject.opt("groupNo"));
    }

}
