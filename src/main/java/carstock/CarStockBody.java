/*
 * Turns the "data" object of a stock response into plain string flags and a list of per-car stock.
 * A field that is absent or JSON null stays null rather than taking org.json's empty-string
 * default. Each object in "carList" becomes one CarStockItem, and any entry that is not an object
 * is skipped.
 */
package carstock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "data" object of a reserve/getStockByClass response.
 */
public class CarStockBody {

    /** クラスコード */
    public String carCodes;

    /** 受付停止フラグ（"1"で停止） */
    public String suspendedFlg;

    /** リクエスト予約フラグ（"1"でリクエスト予約） */
    public String requestReserveFlg;

    /** 車種選択可否（"1"で可、レスポンスにない場合はnull） */
    public String hasSelectCars;

    /** 車種ごとの在庫（carListがない場合はnull） */
    public List<CarStockItem> items;

    public CarStockBody(JSONObject data) {
        // isNull is true both for a missing key and for JSON null, so either case gives null here.
        carCodes = data.isNull("classCode") ? null : data.optString("classCode");
        suspendedFlg = data.isNull("suspended") ? null : data.optString("suspended");
        requestReserveFlg = data.isNull("requestReserveFlg") ? null : data.optString("requestReserveFlg");
        if (data.has("hasSelectCars") && !data.isNull("hasSelectCars")) {
            Object value = data.opt("hasSelectCars");
            // A JSON true becomes "1" and false "0", matching the other string flags. A number or
            // string keeps its text, so 1 becomes "1".
            hasSelectCars = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
        }
        JSONArray carList = data.optJSONArray("carList");
        if (carList != null) {
            items = new ArrayList<>();
            for (int i = 0; i < carList.length(); i++) {
                JSONObject item = carList.optJSONObject(i);
                if (item != null) {
                    items.add(new CarStockItem(item));
                }
            }
        }
    }
}
