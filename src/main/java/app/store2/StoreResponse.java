/*
 * Splits a store reply into its StoreDetail data and its status text.
 */
package app.store2;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 店舗取得サービスの出力形式を表すクラス。
 */
public class StoreResponse
{

	/**
	 * data フィールド : 実際の検索結果。
	 */
	public StoreDetail data;

	/**
	 * status フィールド : 要求の実行結果。
	 */
	public String status;

	/**
	 * コンストラクタ。
	 */
	public StoreResponse(JSONObject jsonObject)
	{
    	if (jsonObject == null) { return; }

    	// data is built even if the key is missing, so it is non-null whenever the input is.
    	this.data = new StoreDetail(jsonObject.optJSONObject("data"));
        this.status = AppUtils.toStringOrNull(jsonObject.opt("status"));
	}
}
