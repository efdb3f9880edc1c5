/*
 * Registers the device with the device API, fetches its stored record and updates its push token.
 * registerDevice and fetchDevice first ask Firebase Messaging for the current token and send their
 * request only from the success listener, so nothing is sent if the token request fails.
 * updateDevice instead uses a token supplied by the caller. registerDevice saves the application
 * ID returned by the server in preferences; fetchDevice and updateDevice read it back, so they
 * depend on an earlier successful registration. Each call skips the progress indicator and
 * forwards the response to an optional handler.
 */
package jp.co.melneren.rent.app.android.logic;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.android.gms.tasks.OnSuccessListener;

import jp.co.melneren.rent.app.android.api.params.device.GetDevice;
import jp.co.melneren.rent.app.android.api.params.device.RegisterDevice;
import jp.co.melneren.rent.app.android.api.params.device.UpdateDevice;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import app.api.ApiBase;
import app.api.DeviceApi;
import app.base.BaseActivity;
import app.net.ErrorCallback;
import app.net.JsonResponseHandler;

import org.json.JSONObject;

/**
 * デバイス登録/デバイス情報更新
 */
public abstract class DeviceRegistry extends ApiBase {

    /**
     * デバイス登録.
     */
    public static void register() {
        // With all arguments null there is no error dialog, no follow-up handler and no error
        // callback, so the only lasting effect is the stored application ID.
        registerDevice(null, null, null);
    }

    /**
     * デバイス情報取得.
     *
     * @param activity アクティビティ
     * @param handler  ハンドラー
     */
    public static void fetchDevice(final BaseActivity activity,
                                   final JsonResponseHandler handler,
                                   final ErrorCallback errorCallback) {
        // トークン取得後にデバイス情報を取得する
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // The token arrives as Object and is cast to String before the request is
                        // built.
                        requestWithToken((String) data);
                    }

                    // Sends the stored application ID with the token and app type; unlike
                    // registration, nothing from the response is saved.
                    private void requestWithToken(String deviceId) {
                        // リクエスト作成
                        GetDevice param = new GetDevice();
                        // アプリID
                        param.applicationId = ToyoRentaApplication
                                .getPreference()
                                .getApplicationId();
                        // アプリ種別
                        param.appType = "android";
                        // デバイス登録ID
                        param.deviceToken = deviceId;

                        // デバイス情報取得API実行
                        DeviceApi api = new DeviceApi();
                        // The caller's error callback is attached before the request starts.
                        api.setErrorCallback(errorCallback);
                        api.getDevice(param, new JsonResponseHandler(activity) {
                            @Override
                            public void handleJson(int resultCode, JSONObject response) {
                                // With a null handler the response is dropped once the request
                                // completes.
                                if (handler != null) {
                                    handler.handleJson(resultCode, response);
                                }
                            }
                        }.skipProgress());
                    }
                });
    }

    /**
     * デバイス登録.
     *
     * @param activity アクティビティ
     * @param handler  ハンドラー
     */
    public static void registerDevice(final BaseActivity activity,
                                      final JsonResponseHandler handler,
                                      final ErrorCallback errorCallback) {
        // デバイス登録
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object data) {
                        registerWithToken((String) data);
                    }

                    // The registration request carries no application ID; the ID comes back in the
                    // response and is saved below.
                    private void registerWithToken(String deviceId) {
                        // リクエスト作成
                        RegisterDevice param = new RegisterDevice();
                        // アプリ種別
                        param.appType = "android";
                        // デバイス登録ID
                        param.deviceToken = deviceId;
                        // プッシュ通知有効フラグ
                        param.pushEnable = 1;

                        // デバイス登録API実行
                        DeviceApi api = new DeviceApi();
                        api.setErrorCallback(errorCallback);
                        api.registerDevice(param, new JsonResponseHandler(activity) {
                            @Override
                            public void handleJson(int resultCode, JSONObject response) {
                                // A missing "data" object makes optJSONObject return null and
                                // getInt throw, which leads to -1. A "data" object without
                                // "applicationId" also throws and leads to -1.
                                int applicationId;
                                try {
                                    // アプリID
                                    JSONObject data = response.optJSONObject("data");
                                    applicationId = data.getInt("applicationId");
                                } catch (Exception e) {
                                    // アプリIDの抽出に失敗
                                    Logger.warnWithThrowable("エラー処理でjsonのパースに失敗しました。：response=" + response, e);
                                    // With no activity, as when called from register(), the
                                    // failure is only logged.
                                    if (activity != null) {
                                        activity.showErrorDialog(e.getMessage(), response.toString());
                                    }
                                    // -1 is not saved, so any previously stored application ID
                                    // is kept.
                                    applicationId = -1;
                                }
                                // アプリIDを保存する。
                                if (applicationId != -1) {
                                    // Overwrites the stored ID on every successful extraction.
                                    ToyoRentaApplication
                                            .getPreference()
                                            .setApplicationId(applicationId);
                                }
                                // The handler runs whether or not the ID was extracted and
                                // receives the raw response.
                                if (handler != null) {
                                    handler.handleJson(resultCode, response);
                                }
                            }
                        }.skipProgress());
                    }
                });
    }

    /**
     * デバイス情報更新.
     *
     * @param deviceId ID
     */
    public static void updateDeviceToken(String deviceId) {
        // Passes nulls for activity, handler and callback, so only the request itself happens.
        updateDevice(
                deviceId,
                null,
                null,
                null);
    }

    /**
     * デバイス情報更新.
     *
     * @param deviceId デバイスID
     * @param activity アクティビティ
     * @param handler  ハンドラー
     */
    public static void updateDevice(String deviceId,
                                    final BaseActivity activity,
                                    final JsonResponseHandler handler,
                                    final ErrorCallback errorCallback) {
        // リクエスト作成
        UpdateDevice param = new UpdateDevice();
        // アプリID
        param.applicationId = ToyoRentaApplication
                .getPreference()
                .getApplicationId();
        // アプリ種別
        param.appType = "android";
        // デバイス登録ID
        param.deviceToken = deviceId;
        // プッシュ通知有効フラグ
        param.pushEnable = 1;

        // デバイス情報更新API実行
        DeviceApi api = new DeviceApi();
        // The application ID comes from preferences as saved by registerDevice, so it keeps the
        // last value that could be read from a response.
        api.setErrorCallback(errorCallback);
        // The token is not fetched from Firebase here, so the request goes out at once with
        // whatever deviceId was passed.
        api.updateDevice(param, new JsonResponseHandler(activity) {
            @Override
            public void handleJson(int resultCode, JSONObject response) {
                if (handler != null) {
                    handler.handleJson(resultCode, response);
                }
            }
        }.skipProgress());
    }



}
