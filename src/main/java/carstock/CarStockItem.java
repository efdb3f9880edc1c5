/*
 * Reads one entry of a stock response's car list into public fields. Each string field is null
 * when its key is absent or JSON null.
 */
package carstock;

import org.json.JSONObject;

/**
 * The stock of one car in a reserve/getStockByClass response.
 */
public class CarStockItem {

    public String carCode;

    /** 在庫数 */
    public int stock;

    /** 在庫状況（"0"なし、"1"残りわずか、"2"あり、"3"予約不可） */
    public String stockStatus;

    /** オンライン予約可否（"1"で可） */
    public String onlineReserveFlg;

    /** 優先貸出期間（yyyyMMdd） */
    public String priorityRentStart;

    public String priorityRentEnd;

    public CarStockItem(JSONObject item) {
        carCode = item.isNull("carCode") ? null : item.optString("carCode");
        // optInt gives 0 when the key is absent or not numeric, so 0 here can also mean that no
        // stock count was sent.
        stock = item.optInt("stock");
        stockStatus = item.isNull("stockStatus") ? null : item.optString("stockStatus");
        onlineReserveFlg = item.isNull("onlineReserveFlg") ? null : item.optString("onlineReserveFlg");
        priorityRentStart = item.isNull("priorityRentStart") ? null : item.optString("priorityRentStart");
        priorityRentEnd = item.isNull("priorityRentEnd") ? null : item.optString("priorityRentEnd");
    }

    @Override
    public String toString() {
        // Only the code, count and status are printed. The flags and the priority period are left
        // out.
        return "carCode=" + carCode + ", stock=" + stock + ", stockStatus=" + stockStatus;
    }
}
