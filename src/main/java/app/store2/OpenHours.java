/*
 * Parses a store's opening hours from JSON into three public lists: date spans, weekly time rules
 * and per-date forced settings. The first and last lists hold DateRange objects and the middle one
 * holds TimeRule objects.
 */
package app.store2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 営業時間
 */
public class OpenHours {

    /**
     * 営業時間：日付指定
     */
    public List dates;

    /**
     * 営業時間：曜日間隔指定
     */
    public List dayOfWeeks;

    /**
     * 営業時間：日付個別指定
     */
    public List datesForceSet;

    /**
     * コンストラクタ。
     *
     * @param jsonObject
     */
    public OpenHours(JSONObject jsonObject) {
        // A null input leaves all three lists null.
        if (jsonObject == null) { return; }

        JSONArray jsonArray = null;

        // Each list stays null when its key is missing or not an array, but becomes an empty list
        // for an empty array.
        jsonArray = jsonObject.optJSONArray("dates");
        if (jsonArray != null) {
            List list = new ArrayList();
            for (int index = 0; index < jsonArray.length(); index++) {
                // A non-object entry still adds a DateRange with null fields, so list positions
                // stay aligned with the JSON array.
                JSONObject jsonObject0 = jsonArray.optJSONObject(index);
                DateRange stationRef = new DateRange(jsonObject0);
                list.add(stationRef);
            }
            this.dates = list;
        }

        jsonArray = jsonObject.optJSONArray("dayOfWeeks");
        if (jsonArray != null) {
            List list = new ArrayList();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject0 = jsonArray.optJSONObject(index);
                // Each weekly entry becomes a TimeRule, which also carries its own start and end
                // times.
                TimeRule stationRef = new TimeRule(jsonObject0);
                list.add(stationRef);
            }
            this.dayOfWeeks = list;
        }

        // datesForceSet uses the same DateRange type as dates; the two lists differ only by their
        // JSON key.
        jsonArray = jsonObject.optJSONArray("datesForceSet");
        if (jsonArray != null) {
            List list = new ArrayList();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject0 = jsonArray.optJSONObject(index);
                DateRange stationRef = new DateRange(jsonObject0);
                list.add(stationRef);
            }
            this.datesForceSet = list;
        }
    }
}
