/*
 * Reads paging counters from a JSON object, and leaves each of them at 0 when it is missing or
 * when the object is null.
 */
package app.car;

import org.json.JSONObject;

public class PagingInfo {

    public int count;
    public int offset;
    public int totalCount;

    public PagingInfo(JSONObject json) {
        if (json != null) {
            count = json.optInt("count");
            offset = json.optInt("offset");
            // Unlike the other keys in these responses, this one is snake_case.
            totalCount = json.optInt("total_count");
        }
    }
}
