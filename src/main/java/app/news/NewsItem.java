/*
 * Holds one news entry parsed from JSON, with every field kept as a string. It is Serializable, so
 * it can be stored or passed as a whole. If the JSON is null, every field stays null.
 */
package app.news;

import app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsItem implements Serializable {

    public String categoryCode;
    public String contentCategory;
    public String newsId;
    public String linkLabel;
    public String linkUrl;
    public String publishDate;
    public String publishEndDateTime;
    public String publishStartDateTime;
    public String text;

    public String thumbnailUrl;
    public String title;

    public NewsItem(JSONObject json) {
        if (json == null) {
            return;
        }
        categoryCode = AppUtils.toStringOrNull(json.opt("categoryCode"));
        contentCategory = AppUtils.toStringOrNull(json.opt("contentCategory"));
        // The id comes from the JSON key "id".
        newsId = AppUtils.toStringOrNull(json.opt("id"));
        linkLabel = AppUtils.toStringOrNull(json.opt("linkLabel"));
        linkUrl = AppUtils.toStringOrNull(json.opt("linkUrl"));
        // The publish dates are not parsed, so callers that compare or format them must do so
        // themselves.
        publishDate = AppUtils.toStringOrNull(json.opt("publishDate"));
        publishEndDateTime = AppUtils.toStringOrNull(json.opt("publishEndDateTime"));
        publishStartDateTime = AppUtils.toStringOrNull(json.opt("publishStartDateTime"));
        text = AppUtils.toStringOrNull(json.opt("text"));
        thumbnailUrl = AppUtils.toStringOrNull(json.opt("thumbnailUrl"));
        title = AppUtils.toStringOrNull(json.opt("title"));

    }
}
