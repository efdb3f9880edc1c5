package app.notice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * response.data of the notice query: the notices under "items".
 */
public class NoticeData {

    public List<NoticeItem> items;

    public NoticeData(JSONObject json) {
        if (json == null) {
            return;
        }
        // items stays null when "items" is absent and is empty for an empty array.
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            items = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                items.add(new NoticeItem(array.optJSONObject(i)));
            }
        }
    }
}
