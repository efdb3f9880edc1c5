package app.notice;

import app.util.CommonUtils;

import org.json.JSONObject;

/**
 * One notice entry. A null json leaves every field null.
 */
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

    public NoticeItem(JSONObject json) {
        if (json == null) {
            return;
        }
        // dataSeq and level are read as strings even when the JSON holds numbers, so compare them
        // as text.
        dataSeq = CommonUtils.toStringOrNull(json.opt("dataSeq"));
        level = CommonUtils.toStringOrNull(json.opt("level"));
        linkLabel = CommonUtils.toStringOrNull(json.opt("linkLabel"));
        linkUrl = CommonUtils.toStringOrNull(json.opt("linkUrl"));
        publishDate = CommonUtils.toStringOrNull(json.opt("publishDate"));
        publishEndDateTime = CommonUtils.toStringOrNull(json.opt("publishEndDateTime"));
        publishStartDateTime = CommonUtils.toStringOrNull(json.opt("publishStartDateTime"));
        text = CommonUtils.toStringOrNull(json.opt("text"));
        title = CommonUtils.toStringOrNull(json.opt("title"));
    }
}
