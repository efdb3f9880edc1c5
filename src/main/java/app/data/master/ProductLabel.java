/*
 * Copies "labelId", "labelName" and "priceList" from JSON into string fields; priceList stays one
 * unparsed string, and null input leaves all fields null.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class ProductLabel {

	public String labelId;

    public String labelName;

    public String priceList;

    public ProductLabel(JSONObject paramJSONObject) {
    	if(paramJSONObject==null) {
    		return;
    	}
        this.labelId = AppUtils.toStringOrNull(paramJSONObject.opt("labelId"));
        this.labelName = AppUtils.toStringOrNull(paramJSONObject.opt("labelName"));
        this.priceList = AppUtils.toStringOrNull(paramJSONObject.opt("priceList"));
    }

}
