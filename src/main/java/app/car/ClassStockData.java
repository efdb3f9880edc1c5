package app.car;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * response.data of the class-level stock query: one ClassStockInfo per entry of "classResult".
 */
public class ClassStockData {

    public List<ClassStockInfo> classStocks;

    public ClassStockData(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // classStocks stays null when "classResult" is absent and is empty for an empty array.
        JSONArray array = json.optJSONArray("classResult");
        if (array != null) {
            classStocks = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                classStocks.add(new ClassStockInfo(array.optJSONObject(i)));
            }
        }
    }
}
