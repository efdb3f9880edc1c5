/*
 * Holds the message master row: a credit-card payment message column and a JSON text column that
 * stores further messages by key. Each static getter loads the row through
 * MasterDataSync.loadMessage(), parses messageJson with org.json and reads one key. A missing row,
 * a missing key or a parse failure is logged and returned as null rather than thrown. deleteAll
 * clears every stored row of this model.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * メッセージマスタ
 * メッセージ情報のDBモデルです。
 */
public class MessageMaster extends AppModelTimestamp {
    public String creditCardPayMsg;

    public String messageJson;

    /**
     * 割引制度利用限度（達成済）時の案内メッセージを取得する。
     *
     * @return String 割引制度利用限度（達成済）時の案内メッセージ取得
     */
    public static String getDiscountLimitMessage() {
        String discountLimitMsg;
        MessageMaster messageMaster = MasterDataSync.loadMessage();
        if (messageMaster == null) {
            Logger.warn("メッセージマスタの取得に失敗しました。");
            return null;
        }
        try {
            // Any exception while parsing or reading lands in the catch below. That includes
            // invalid JSON and a missing discountLimitMsg key, since getString throws when the key
            // is absent.
            JSONObject messageJson = new JSONObject(messageMaster.messageJson);
            discountLimitMsg = messageJson.getString("discountLimitMsg");
        } catch (Exception e) {
            Logger.warnWithThrowable("例外が発生しました。", e);
            return null;
        }

        return discountLimitMsg;
    }

    /**
     * チャイルドシート初期設定の案内メッセージ配列を、空でない項目ごとに「※」付きの行にまとめて返却する。
     *
     * @return String チャイルドシート初期設定の案内メッセージ
     */
    public static String getChildSeatSettingMessage() {
        MessageMaster messageMaster =
                MasterDataSync.loadMessage();
        if (messageMaster == null) {
            Logger.warn("メッセージマスタの取得に失敗しました。");
            return null;
        }
        try {

            JSONObject messageJson = new JSONObject(messageMaster.messageJson);
            // The key is checked up front so that an absent entry is logged by name instead of as
            // a generic exception.
            if (!messageJson.has("initialSettingChildSeatMsg")) {
                Logger.warn("initialSettingChildSeatMsgの取得に失敗しました。");
                return null;
            }
            JSONArray messageList = messageJson.getJSONArray("initialSettingChildSeatMsg");
            String message = "";
            StringBuilder messageBuilder = new StringBuilder();
            // Empty entries are skipped, and each kept entry becomes "※" + text + newline. For
            // example ["A", "", "B"] gives "※A\n※B\n", with a trailing newline. An empty or
            // all-empty array returns an empty string, not null.
            for (int j = 0; j < messageList.length(); j++) {
                if (!messageList.getString(j).isEmpty()) {
                    message = "※" + messageList.getString(j);
                    message += "\n";
                    messageBuilder.append(message);
                }
            }

            message = messageBuilder.toString();
            return message;


        } catch (Exception e) {
            Logger.warnWithThrowable("例外が発生しました。", e);
            return null;
        }

    }

    public static void deleteAll() {
        SQLite.delete(MessageMaster.class).execute();
    }
}
