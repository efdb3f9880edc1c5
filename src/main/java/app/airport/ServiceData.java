package app.airport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店舗取得サービスの data 部。
 */
public class ServiceData
{

	/**
	 * stores フィールド : 店舗情報リスト。
	 */
	public List<StoreInfo> stores;

	/**
	 * コンストラクタ。
	 */
	public ServiceData(JSONObject jsonObject)
	{
    	// A null object, or no "stores" key, leaves stores null.
    	if (jsonObject == null) { return; }

    	JSONArray jsonArray = jsonObject.optJSONArray("stores");
        if (jsonArray != null)
        {
            List<StoreInfo> list = new ArrayList<StoreInfo>();
            for (int index = 0; index < jsonArray.length(); index++)
            {
    			list.add(new StoreInfo(jsonArray.optJSONObject(index)));
            }
            this.stores = list;
        }
	}
}
