/*
 * Holds one notice entry parsed from JSON, with every field kept as a string. If the JSON is null,
 * all fields are left null. Unlike NewsItem, it is not Serializable.
 */
package app.notice;

import app.util.AppUtils;

import org.json.JSONObject;

public class NoticeItem {

    public String dataSeq;
    public String level;
    public String linkLabel;
    public String linkUrl;
    public String publishDate;
    public String publishEndDateTime;
    public String publishStartDateTime;
    public String text;
    public String title;

    /**
     * Each field is read from the JSON key of the same name, through AppUtils.toStringOrNull.
     */
    public NoticeItem(JSONObject json) {
        if (json == null) {
            return;
        }
        dataSeq = AppUtils.toStringOrNull(json.opt("dataSeq"));
        level = AppUtils.toStringOrNull(json.opt("level"));
        linkLabel = AppUtils.toStringOrNull(json.opt("linkLabel"));
        linkUrl = AppUtils.toStringOrNull(json.opt("linkUrl"));
        publishDate = AppUtils.toStringOrNull(json.opt("publishDate"));
        publishEndDateTime = AppUtils.toStringOrNull(json.opt("publishEndDateTime"));
        publishStartDateTime = AppUtils.toStringOrNull(json.opt("publishStartDateTime"));
        text = AppUtils.toStringOrNull(json.opt("text"));
        title = AppUtils.toStringOrNull(json.opt("title"));
    }
}
