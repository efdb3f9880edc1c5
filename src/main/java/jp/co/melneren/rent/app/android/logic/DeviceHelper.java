/*
 * Keeps a local table of Notice rows in step with the notification API and answers queries over
 * that table. fetchNotices calls the API and parses the reply into a NoticeResponse. Inside one
 * database transaction it then hands the reply to persistNotices, which delegates to saveNotices.
 * saveNotices first reads each stored row's pinned flag, keyed by its title column, and then
 * deletes every row whose level is not "100000". It then inserts one row per received item,
 * carrying the old pinned flag over when the item's dataSeq matches a stored key.
 */
package jp.co.melneren.rent.app.android.logic;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Notice;
import jp.co.melneren.rent.app.android.db.models.NotificationAdapter;

import app.api.ApiBase;
import app.api.NotificationApi;
import app.base.BaseActivity;
import app.net.JsonResponseHandler;
import app.notice.NoticeItem;
import app.notice.NoticeResponse;
import app.util.AppUtils;
import app.util.EmptyChecks;
import api.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceHelper extends ApiBase {

    /**
     * Removes every Notice row unconditionally, whatever its level.
     */
    public static void deleteAll() {
        From sql = SQLite.delete().from(Notice.class);
        // debug
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        // 実行
        sql.executeUpdateDelete();
    }

    /**
     * Deletes all rows whose level differs from "100000", so only rows at that level survive;
     * saveNotices relies on this to clear the table before reinserting fetched items.
     */
    public static void deleteOtherLevels() {
        Where sql = SQLite.delete().from(Notice.class)
                .where(NotificationAdapter.level.notEq("100000"));
        // debug
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        // 実行
        sql.executeUpdateDelete();
    }

    /**
     * Builds a map from each row's title column to its pinned flag. saveNotices stores the item
     * dataSeq in that column, so the keys are dataSeq values that it can later look up. Rows
     * sharing a title overwrite each other, and the last one read wins.
     */
    public static HashMap getPinnedFlags() {
        From sql = SQLite.select().from(Notice.class);
        // debug
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        // 実行
        List<Notice> current = sql.queryList();
        // 固定フラグを設定する。
        HashMap pinnedFlags = new HashMap();
        // A null or empty query result leaves the map empty, so no flags are carried over.
        if (!EmptyChecks.isNullOrEmptyList(current)) {
            for (Notice notice : current) {
                pinnedFlags.put(notice.title, notice.pinned);
            }
        }
        return pinnedFlags;
    }

    /**
     * Returns the single row with the given dataSeq whose level is 1, 2 or 3, or null when none
     * matches; rows at other levels are never found here.
     */
    public static Notice findNoticeByDataSeq(String dataSeq) {
        Where sql = SQLite.select().from(Notice.class)
                .where(NotificationAdapter.dataSeq.eq(dataSeq))
                .and(NotificationAdapter.level.in(Arrays.asList("1", "2", "3")));
        // デバッグ
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        // 実行
        return (Notice) sql.querySingle();
    }

    /**
     * Returns rows of level 1 to 3 whose publish window strictly contains the current time, newest
     * publish date first, with ties broken by ascending id. Both bounds are strict, so a row whose
     * start equals now is left out. The time is read once, so both bounds use the same instant.
     */
    public static List getActiveNotices() {
        // 現在時刻を取得
        Date now = Calendar.getInstance().getTime();
        Where sql = SQLite.select().from(Notice.class)
                // レベル（1〜3）
                .where(NotificationAdapter.level.in(Arrays.asList("1", "2", "3")))
                // 発行日時開始 < 現在日時
                .and(NotificationAdapter.publishStartDateTime.lessThan(now))
                // 発行日時終了 > 現在日時
                .and(NotificationAdapter.publishEndDateTime.greaterThan(now))
                // 発行日
                .orderBy(NotificationAdapter.publishDate, false)
                // ID
                .orderBy(NotificationAdapter.id, true);
        // デバッグ
        Logger.debug("実行SQL：sql=" + sql.getQuery());
        // 実行
        return sql.queryList();
    }

    /**
     * The caller's handler is invoked only at the end of the internal handleJson, after a
     * successful parse and database write. API errors reach showApiError, which only logs, and a
     * parse failure returns early after showing a dialog. handler may be null. progressHidden is
     * applied to the internal handler.
     */
    public static void fetchNotices(final BaseActivity activity,
                                    final boolean progressHidden,
                                    final JsonResponseHandler handler) {
        // ログインIDを取得
        final String loginId = ToyoRentaApplication
                .getPreference()
                .getLoginId();

        // お知らせ取得APIを実行する。
        new NotificationApi()
                .getNotification(
                        loginId,
                        "9999",
                        new JsonResponseHandler(activity) {
                            // Only logs the request details; no dialog is shown and the caller's
                            // handler is not called from here.
                            @Override
                            public void showApiError(String requestUrl,
                                                     Map params,
                                                     int statusCode,
                                                     int result,
                                                     String response,
                                                     ApiTask asyncRequestTask) {
                                // エラー
                                Logger.warn("エラーが発生しました。：requestUrl=" + requestUrl
                                        + ", params=" + params
                                        + ", statusCode=" + statusCode
                                        + ", result=" + result
                                        + ", response=" + response
                                        + ", asyncRequestTask=" + asyncRequestTask);
                            }

                            @Override
                            public void handleJson(int resultCode, JSONObject response) {
                                // Declared outside the try so it is definitely assigned
                                // afterwards, because the catch always returns.
                                final NoticeResponse notices;
                                try {
                                    // ステータス
                                    Logger.debug("お知らせ取得処理完了しました。：status=" + response.getInt("status"));
                                    // データ取得
                                    notices = new NoticeResponse(response);
                                } catch (JSONException e) {
                                    // レスポンスのパースでエラー発生した場合、ログを残す。
                                    Logger.errorWithThrowable("レスポンス解析中にエラーが発生しました。：e=" + e.getMessage()
                                                    + ", response=" + response,
                                            e);
                                    // The dialog body falls back to an empty string when response
                                    // is null.
                                    String responseStr = "";
                                    if (response != null) {
                                        responseStr = response.toString();
                                    }
                                    activity.showErrorDialog(e.getMessage(), responseStr);
                                    // Returning here skips the transaction, so stored notices stay
                                    // untouched when the reply cannot be parsed.
                                    return;
                                }
                                // トランザクション処理をする。
                                DatabaseWrapper writableDatabase = FlowManager
                                        .getDatabase("ToyoRentaDatabase")
                                        .getWritableDatabase();
                                // setTransactionSuccessful is reached only if persistNotices
                                // returns normally. Otherwise endTransaction in finally ends the
                                // transaction unmarked, so SQLite rolls back the delete and any
                                // partial inserts, and the exception propagates, skipping the
                                // handler.
                                try {
                                    writableDatabase.beginTransaction();
                                    // 保存処理
                                    persistNotices(notices);
                                    writableDatabase.setTransactionSuccessful();
                                } finally {
                                    writableDatabase.endTransaction();
                                }
                                // The caller's handler runs after the commit, so it can read the
                                // new rows.
                                if (handler != null) {
                                    handler.handleJson(resultCode, response);
                                }

                            }
                        }.setProgressHidden(progressHidden));

    }

    /**
     * Order matters: the pinned flags must be read before deleteOtherLevels removes the rows
     * holding them. Example: stored rows "A" pinned true and "B" pinned false, with received items
     * "A" and "C", give a new row "A" pinned true and "C" pinned false.
     */
    private static void saveNotices(NoticeResponse response) {
        // お知らせ保存処理
        Logger.debug("DB保存処理：「お知らせ」保存処理開始。");
        // 固定フラグを取得する。
        HashMap pinnedFlags = getPinnedFlags();
        // お知らせ一覧
        List<NoticeItem> noticeItems = response.data.items;

        // レベルが100000以外のお知らせを削除
        deleteOtherLevels();

        if (!EmptyChecks.isNullOrEmptyList(noticeItems)) {
            for (NoticeItem noticeItem : noticeItems) {
                String dataSeq = noticeItem.dataSeq;
                String title = noticeItem.title;
                // 登録済みの場合は既存の固定フラグを引き継ぐ。
                Boolean pinned = Boolean.FALSE;
                // Items absent from the map default to unpinned.
                if (pinnedFlags.containsKey(dataSeq)) {
                    Logger.debug("お知らせ登録済み：dataSeq=" + dataSeq
                            + ", title=" + title);
                    pinned = (Boolean) pinnedFlags.get(dataSeq);
                }
                // 保存するデータを生成する。
                Notice notice = new Notice();
                // データシーケンス
                notice.title = dataSeq;
                // 発行年月日
                notice.startDate = AppUtils
                        .parseDate(
                                noticeItem.publishDate,
                                "yyyyMMdd");
                // 発行日時開始
                notice.endDate = AppUtils
                        .parseDate(
                                noticeItem.publishStartDateTime,
                                "yyyyMMddHHmm");
                // 発行日時終了
                notice.expiryDate = AppUtils
                        .parseDate(
                                noticeItem.publishEndDateTime,
                                "yyyyMMddHHmm");
                // レベル
                notice.body = noticeItem.level;
                // 固定フラグ
                notice.pinned = pinned;
                // タイトル
                notice.url = noticeItem.title;
                // 本文
                notice.imageUrl = noticeItem.text;
                // リンクラベル
                notice.author = noticeItem.linkLabel;
                // リンクURL
                notice.source = noticeItem.linkUrl;
                // 保存
                notice.insert();
            }
        }
    }

    /**
     * Package-level entry point used inside the transaction opened by fetchNotices; it opens no
     * transaction of its own.
     */
    static void persistNotices(NoticeResponse response) {
        saveNotices(response);
    }

}
