/*
 * Reads paging counters from a JSON object into int fields.
 */
package app.airport;

import org.json.JSONObject;

/**
 * ページングをサポートするクエリでリミットやオフセットを指定した場合に利用する。
 */
public class PagingResult
{

	/**
	 * count フィールド : 現在取得できているレコードの件数。
	 */
	public int count;

	/**
	 * offset フィールド : クエリの結果のオフセット。
	 */
	public int offset;

	/**
	 * total_count フィールド : クエリに対するマッチレコードの件数。
	 */
	public int totalCount;

	/**
	 * コンストラクタ。
	 */
	public PagingResult(JSONObject jsonObject)
	{
    	// A null object leaves all three counters at zero, which is also what optInt gives for a
    	// missing or non-numeric key.
    	if (jsonObject == null) { return; }

        this.count = jsonObject.optInt("count");
        this.offset = jsonObject.optInt("offset");
        this.totalCount = jsonObject.optInt("total_count");
	}
}
