/*
 * Logs a member in and out through AuthApi and keeps local state in step with the account. On
 * login, the response status selects a dialog. For status "1" it stores the access token and
 * member ID, wipes local user data when a different member signs in, and passes the JSON to the
 * caller's handler. Logout clears the session, scheduled notifications, stored reservations and
 * device data before notifying the caller.
 */
package jp.co.melneren.rent.app.android.logic;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.api.ApiBase;
import app.api.AuthApi;
import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBusiness extends ApiBase {
  /**
   * handler is called only for status "1" and may be null. For every other status the user sees a
   * dialog and handler is not called.
   */
  public static void login(String loginId, String password, BaseActivity activity,
      JsonResponseHandler handler) {
    AuthApi authApi = new AuthApi();


    authApi.login(loginId, password, new JsonResponseHandler(activity) {
      @Override
      public void onResponse2(int requestCode, Object response) {
        handleJson(requestCode, (JSONObject) response);
      }

      @Override
      public void handleJson(int statusCode, JSONObject json) {
        try {
          String status = json.optString("status");
          // Status "100" shows a dialog whose first button opens the loa_browser_url resource in a
          // browser and then closes the dialog.
          if (TextUtils.equals(status, "100")) {
            TwoButtonDialog dialog = new TwoButtonDialog();
            dialog.message = activity.getString(R.string.login_rentaid_onetime_password);
            dialog.firstButtonListener = new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getContext().getString(R.string.loa_browser_url)));
                activity.startActivity(i);
                dialog.dismiss();
              }
            };
            dialog.show(activity.getSupportFragmentManager(), "showBrowserDialog");
          } else if (TextUtils.equals(status, "400")) {
            // 他サービス会員エラー
            SingleButtonDialog dialog = new SingleButtonDialog();
            dialog.message = activity.getString(R.string.login_rentaid_not_oneid);
            dialog.show(activity.getSupportFragmentManager(), "LoginRentaidNotOneid");
          } else if (TextUtils.equals(status, "401")) {
            // 旧システム本人認証エラー
            SingleButtonDialog dialog = new SingleButtonDialog();
            dialog.message = activity.getString(R.string.login_with_loginname);
            dialog.show(activity.getSupportFragmentManager(), "LoginWithLoginName");
          } else if (!TextUtils.equals(status, "1")) {
            SingleButtonDialog dialog = new SingleButtonDialog();
            // 会員IDまたはパスワードの入力値が正しくありません。
            dialog.message = activity.getString(R.string.login_input_invalid);
            dialog.show(activity.getSupportFragmentManager(), "LoginInputInvalid");
          } else {
            // get throws JSONException when data or one of these keys is absent; the catch below
            // turns that into an error dialog. loginPeriod0 and loginPeriod1 are read but not
            // stored here.
            JSONObject data = (JSONObject) json.get("data");
            String accessToken = (String) data.get("accessToken");
            String memberId = (String) data.get("memberId");
            String loginPeriod0 = (String) data.get("loginPeriod0");
            String loginPeriod1 = (String) data.get("loginPeriod1");
            ToyoRentaPreference preference = ToyoRentaApplication.getPreference();
            // Read before setLoginId so the previous member can be compared with the new one.
            String oldLoginId = preference.getLoginId();
            preference.setAccessToken(accessToken);
            preference.setLoginId(memberId);

            // Data is wiped only when a different member was stored before. A first login with no
            // stored ID, or the same member again, keeps it. For example, old "A" and new "B"
            // clears user data, reservations, notifications, device data and the makingReserveData
            // config.
            if (oldLoginId != null && !oldLoginId.equals(memberId)) {
              ToyoRentaApplication.getInstance().setUserData(new UserData());
              ReserveDataQuery.deleteAll();
              ReserveNotificationScheduler.cancelAllNotifications();
              DeviceHelper.deleteAll();
              preference.setConfigValue(null, "makingReserveData");
            }

            // Receives the full response JSON through handleJson, not onResponse2.
            if (handler != null) {
              handler.handleJson(statusCode, json);
            }
          }
        } catch (JSONException e) {
          Logger.warnWithThrowable("ログイン処理中にエラーが発生しました。：e=" + e.getMessage(), e);
          activity.showErrorDialog(e.getMessage(), json.toString());
        }
      }
    });
  }

  /**
   * Sends the stored login ID to AuthApi. Every response that reaches handleJson clears local
   * state, whatever its status.
   */
  public static void logout(BaseActivity activity, ResponseHandler handler) {
    final ToyoRentaPreference preference = ToyoRentaPreference.getInstance(activity);
    String loginId = preference.getLoginId();
    AuthApi authApi = new AuthApi();
    authApi.logout(loginId, new JsonResponseHandler(activity) {
      @Override
      public void onResponse2(int requestCode, Object response) {
        handleJson(requestCode, (JSONObject) response);
      }

      @Override
      public void handleJson(int statusCode, JSONObject json) {
        ToyoRentaApplication application = (ToyoRentaApplication) activity.getApplication();
        application.clearUserSession();
        ReserveNotificationScheduler.cancelAllNotifications();
        ReserveDataQuery.deleteAll();
        DeviceHelper.deleteAll();
        DeviceHelper.fetchNotices(activity, false, null);
        if (handler != null) {
          // handler may be null. It receives the raw JSON through onResponse2.
          handler.onResponse2(statusCode, json);
        }
      }
    });
  }
}
