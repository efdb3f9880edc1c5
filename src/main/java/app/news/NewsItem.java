package app.news;

import app.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One news entry, Serializable so it can be passed whole between screens or saved state. A null
 * json leaves every field null.
 */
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
        categoryCode = CommonUtils.toStringOrNull(json.opt("categoryCode"));
        contentCategory = CommonUtils.toStringOrNull(json.opt("contentCategory"));
        // The id comes from the "id" key.
        newsId = CommonUtils.toStringOrNull(json.opt("id"));
        linkLabel = CommonUtils.toStringOrNull(json.opt("linkLabel"));
        linkUrl = CommonUtils.toStringOrNull(json.opt("linkUrl"));
        publishDate = CommonUtils.toStringOrNull(json.opt("publishDate"));
        publishEndDateTime = CommonUtils.toStringOrNull(json.opt("publishEndDateTime"));
        publishStartDateTime = CommonUtils.toStringOrNull(json.opt("publishStartDateTime"));
        text = CommonUtils.toStringOrNull(json.opt("text"));
        // Every value goes through toStringOrNull, so numbers arrive as strings and missing keys
        // as null.
        thumbnailUrl = CommonUtils.toStringOrNull(json.opt("thumbnailUrl"));
        title = CommonUtils.toStringOrNull(json.opt("title"));

    }
}
