/*
 * Wraps the notice list response. It delegates "data" to NoticeData and "result" to this package's
 * PagingInfo, and reads status directly.
 */
package app.notice;

import app.util.AppUtils;

import org.json.JSONObject;

public class NoticeResponse {

    public NoticeData data;
    public PagingInfo result;
    public String status;

    public NoticeResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        data = new NoticeData(json.optJSONObject("data"));
        // This is app.notice.PagingInfo, not the app.car class with the same name.
        result = new PagingInfo(json.optJSONObject("result"));
        status = AppUtils.toStringOrNull(json.opt("status"));
    }
}
