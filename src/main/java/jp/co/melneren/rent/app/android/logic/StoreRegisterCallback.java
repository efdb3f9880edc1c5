/*
 * Handles the reply to the first, validating request (mode "2") of the two-step favourite-store
 * registration started by StoreComponent.registerStore. A failing or unreadable status ends the
 * flow by notifying the listener; status 1 sends the executing request (mode "1") with the same
 * store codes, passing this object to ExecuteRegisterCallback so the second reply reaches the same
 * listener and store. The listener and stores fields are package-visible because that second
 * handler reads them.
 */
package jp.co.melneren.rent.app.android.logic;

import app.api.StoreApi;
import app.base.BaseActivity;
import app.net.JsonResponseHandler;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.Stores;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * いつもの店舗登録のバリデーション結果（バリデーションモード「2.バリデーション」）を処理し、
 * 成功時は登録処理（バリデーションモード「1.実行」）を行うハンドラ
 */
class StoreRegisterCallback extends JsonResponseHandler {
    final StoreComponent.StoreRegisterListener listener;
    final Stores stores;
    private final BaseActivity activity;
    /**
     * The user code from registerStore, reused as the first argument of the executing request.
     */
    private final String sessionKey;

    StoreRegisterCallback(
            final BaseActivity activity,
            final StoreComponent.StoreRegisterListener storeRegisterListener,
            Stores stores,
            String sessionKey,
            BaseActivity activity1) {
        super(activity);
        this.listener = storeRegisterListener;
        this.stores = stores;
        this.sessionKey = sessionKey;
        // The last constructor argument, not the one given to super, is the activity handed to
        // ExecuteRegisterCallback.
        this.activity = activity1;
    }

    @Override
    public void onResponse2(int statusCode, Object response) {
        handleJson(statusCode, (JSONObject) response);
    }

    @Override
    public void handleJson(int statusCode, JSONObject jsonObject) {
        super.handleJson(statusCode, jsonObject);
        Logger.debug("いつもの店舗登録：バリデーションモード「2.バリデーション」での実行完了。");

        try {
            // レスポンスのステータスをチェック
            int status = Integer.parseInt(AppUtils.toStringOrNull(jsonObject.opt("status")));
            if (!StoreComponent.isSuccessStatus(status)) {
                Logger.warn("いつもの店舗登録：バリデーション結果はエラーでした。"
                        + "：status=" + status
                        + ", response=" + jsonObject);
                if (listener != null) {
                    listener.onRegisterResult(statusCode, jsonObject, status, stores);
                }
                return;
            }

        } catch (Exception e) {
            Logger.warnWithThrowable("いつもの店舗登録：レスポンス解析中にエラーが発生しました。"
                    + "：e=" + e.getMessage()
                    + ", response=" + jsonObject, e);
            if (listener != null) {
                // 999 is the code reported when the status cannot be parsed; checkStatusCode
                // counts it among the known failures.
                listener.onRegisterResult(statusCode, jsonObject, 999, stores);
            }
            return;
        }

        // 登録処理の実行・バリデーションモード「1.実行」
        new StoreApi().addFavoriteStore(sessionKey, stores.storeCode, stores.storeRCode, "1",
                new ExecuteRegisterCallback(this, activity));
    }
}
