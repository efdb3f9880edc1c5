/*
 * Top-level reply wrapper that splits one JSON object into its data, its paging result and its
 * status.
 */
package app.airport;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 店舗取得サービスの出力形式を表すクラス。
 */
public class ServiceResponse
{

	/**
	 * data フィールド : 実際の検索結果。
	 */
	public ServiceData data;

	/**
	 * result フィールド : ページングをサポートするクエリでリミットやオフセットを指定した場合に利用するオブジェクト。
	 */
	public PagingResult result;

	/**
	 * status フィールド : 要求の実行結果。
	 */
	public String status;

	/**
	 * コンストラクタ。
	 */
	public ServiceResponse(JSONObject jsonObject)
	{
    	if (jsonObject == null) { return; }

    	// Both nested objects are built even when their keys are absent, so data and result are
    	// never null once the input is non-null.
    	this.data = new ServiceData(jsonObject.optJSONObject("data"));
        this.result = new PagingResult(jsonObject.optJSONObject("result"));
        this.status = AppUtils.toStringOrNull(jsonObject.opt("status"));
	}
}
