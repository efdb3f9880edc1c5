/*
 * Reads paging counters for notice responses, and leaves each of them at 0 when it is missing or
 * when the object is null.
 */
package app.notice;

import org.json.JSONObject;

public class PagingInfo {

    public int count;
    public int offset;
    public int totalCount;

    public PagingInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        count = json.optInt("count");
        offset = json.optInt("offset");
        // Note the snake_case key, which matches the car-package PagingInfo.
        totalCount = json.optInt("total_count");
    }
}
