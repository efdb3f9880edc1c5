/*
 * Fetches the news list from the API, caches the raw reply and groups the items by category; it
 * also supplies the category list from the local master table. fetchNews stores the response JSON
 * and the fetch time in preferences. parseNews then turns the reply into a map from category code
 * to items, which is passed to the caller's handler. getNewsCategories reads the stored categories
 * and falls back to a single default built from string resources when none exist.
 */
package jp.co.melneren.rent.app.android.logic;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ClearableMaster;
import jp.co.melneren.rent.app.android.db.models.NewsAdapter;

import app.api.ApiBase;
import app.api.NewsApi;
import app.base.BaseActivity;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import app.news.NewsItem;
import app.util.EmptyChecks;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NewsRepository extends ApiBase {

    /**
     * Rows are ordered by category code descending. The fallback is returned but not saved, so
     * each call against an empty table builds a fresh default list.
     */
    public static List getNewsCategories() {
        Where sql = SQLite.select()
                .from(ClearableMaster.class)
                .orderBy(NewsAdapter
                        .categoryCode, false);
        // debug
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        // 実行
        List categories = sql.queryList();
        if (EmptyChecks.isNullOrEmptyList(categories)) {
            categories = new ArrayList();
            // 既定のカテゴリを追加
            ClearableMaster master = new ClearableMaster();
            master.value = ToyoRentaApplication
                    .getInstance()
                    .getApplicationContext()
                    .getString(2131951749);
            master.name = ToyoRentaApplication
                    .getInstance()
                    .getApplicationContext()
                    .getString(2131951748);
            categories.add(master);
        }
        return categories;
    }

    public static void fetchNews(final BaseActivity activity,
                                 final ResponseHandler handler) {
        // ログインIDを取得
        String loginId = ToyoRentaApplication
                .getPreference()
                .getLoginId();
        // API実行
        final NewsApi api = new NewsApi();
        // handler is called with no null check, so callers must pass one.
        api.getNewsList(loginId, new JsonResponseHandler(activity) {
            @Override
            public void handleJson(int resultCode, JSONObject response) {
                // The base handling runs first. The cache is then written before parsing, so even
                // a reply that parseNews cannot read replaces the cached copy.
                super.handleJson(resultCode, response);
                // お知らせデータをキャッシュ保存する。
                ToyoRentaPreference.getInstance(activity).putStringValue(
                        "newsCache", response.toString());
                // キャッシュ日時
                long time = Calendar.getInstance().getTimeInMillis();
                // The cache time is the device clock in milliseconds at the moment the reply was
                // handled.
                ToyoRentaPreference.getInstance(activity).putLongValue(
                        "newsCacheTime", time);
                // パース処理
                final HashMap newsMap = parseNews(response);
                // レスポンスを返却
                handler.onResponse2(resultCode, newsMap);
            }
        });
    }

    /**
     * お知らせの応答をパースする。
     *
     * @param response お知らせの応答
     * @return パース済みお知らせ
     */
    public static HashMap parseNews(JSONObject response) {
        // パース結果
        final HashMap newsMap = new HashMap();

        // Any exception, such as a missing data object or news array, is caught and logged and the
        // map built so far is returned, so a failure partway keeps the items grouped before it.
        try {
            // dataプロパティから取得
            JSONObject data = response.getJSONObject("data");
            // さらにnewsタグを取得
            JSONArray newsList = data.getJSONArray("news");
            if (newsList != null) {
                // Items keep response order within their category. Example: codes c1, c2, c1 map
                // c1 to items 0 and 2, and c2 to item 1.
                for (int i = 0; i < newsList.length(); i++) {
                    JSONObject newsJson = newsList.optJSONObject(i);
                    NewsItem news = new NewsItem(newsJson);
                    // カテゴリ毎に処理
                    ArrayList<NewsItem> list = (ArrayList<NewsItem>) newsMap.get(news.categoryCode);
                    if (list == null) {
                        list = new ArrayList<NewsItem>();
                    }
                    list.add(news);
                    // The put matters only for a new list; for an existing one it stores the same
                    // reference again.
                    newsMap.put(news.categoryCode, list);
                }
            }
        } catch (Exception e) {
            // レスポンスのパースでエラー発生した場合、ログを残す。
            Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e=" + e.getMessage()
                            + ", response=" + response,
                    e);
        }
        return newsMap;
    }

}
