/*
 * Copies "category", "id" and "lines" from a JSON object into string fields via
 * AppUtils.toStringOrNull; a null object leaves every field null.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class CategoryItem {

	public String category;

	public String itemId;

    public String lines;

    public CategoryItem(JSONObject paramJSONObject) {
        if (paramJSONObject==null)
            return;
        this.category = AppUtils.toStringOrNull(paramJSONObject.opt("category"));
        // The JSON key read here is "id", not "itemId".
        this.itemId = AppUtils.toStringOrNull(paramJSONObject.opt("id"));
        this.lines = AppUtils.toStringOrNull(paramJSONObject.opt("lines"));
    }

}
