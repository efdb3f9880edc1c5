/*
 * Handles the server's reply to the second, executing request (mode "1") of the two-step
 * favourite-store registration, which StoreRegisterCallback sends only after its validation
 * request returns status 1. The outcome goes to the listener and store held by that parent
 * callback: the server's status on failure, 999 when the reply cannot be parsed, and 1 on success.
 */
package jp.co.melneren.rent.app.android.logic;

import app.base.BaseActivity;
import app.net.JsonResponseHandler;
import jp.co.melneren.rent.app.android.common.Logger;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * いつもの店舗登録の実行結果（バリデーションモード「1.実行」）を処理するハンドラ
 */
class ExecuteRegisterCallback extends JsonResponseHandler {

    /**
     * Parent validation callback; its listener and stores fields are read here, so the result
     * reaches the same listener that started the registration.
     */
    private final StoreRegisterCallback parent;

    ExecuteRegisterCallback(StoreRegisterCallback parent, BaseActivity activity) {
        super(activity);
        this.parent = parent;
    }

    @Override
    public void onResponse2(int statusCode, Object response) {
        handleJson(statusCode, (JSONObject) response);
    }

    @Override
    public void handleJson(int statusCode, JSONObject jsonObject) {
        super.handleJson(statusCode, jsonObject);
        Logger.debug("いつもの店舗登録：バリデーションモード「1.実行」での実行完了。");

        try {
            // レスポンスのステータスをチェック
            int status = Integer.parseInt(AppUtils.toStringOrNull(jsonObject.opt("status")));
            if (!StoreComponent.isSuccessStatus(status)) {
                Logger.warn("いつもの店舗登録：実行結果はエラーでした。"
                        + "：status=" + status
                        + ", response=" + jsonObject);
                parent.listener.onRegisterResult(statusCode, jsonObject, status, parent.stores);
                return;
            }

        } catch (Exception e) {
            Logger.warnWithThrowable("いつもの店舗登録：レスポンス解析中にエラーが発生しました。"
                    + "：e=" + e.getMessage()
                    + ", response=" + jsonObject, e);
            if (parent.listener != null) {
                parent.listener.onRegisterResult(statusCode, jsonObject, 999, parent.stores);
            }
            return;
        }

        if (parent.listener != null) {
            Logger.debug("いつもの店舗登録：登録が完了しました。");
            // Reached only when the status passed isSuccessStatus, so the listener always sees 1
            // here rather than the raw status.
            parent.listener.onRegisterResult(statusCode, jsonObject, 1, parent.stores);
        }
    }
}
