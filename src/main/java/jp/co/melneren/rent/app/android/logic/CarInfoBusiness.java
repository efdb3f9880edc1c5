/*
 * Fetches the logged-in member's mileage information through MileApi and passes the parsed
 * MileageResponse to the caller's handler. Without a login ID no request is made. Parse failures
 * show an error dialog on the activity.
 */
package jp.co.melneren.rent.app.android.logic;

import app.api.ApiBase;
import app.api.MileApi;
import app.base.BaseActivity;
import app.mileage.MileageResponse;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import app.util.AppUtils;
import app.util.EmptyChecks;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.json.JSONObject;

public abstract class CarInfoBusiness extends ApiBase {

  public static void fetchMileInfo(BaseActivity activity,
                                   final ResponseHandler generalHandler) {
    ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
    String memberId = pref.getLoginId();
    // Returns without calling generalHandler, so the caller gets no callback at all.
    if (EmptyChecks.isNullOrEmptyString(memberId)) {
      Logger.debug("会員IDが取得できなかったのでマイル情報取得APIのコールをスキップします。");
      return;
    }
    MileApi mileApi = new MileApi();
    mileApi.getMile(memberId, new JsonResponseHandler(activity) {
      @Override
      public void onResponse2(int requestCode, Object response) {
        handleJson(requestCode, (JSONObject) response);
      }

      @Override
      public void handleJson(int statusCode, JSONObject json) {
        Logger.debug("マイル情報レスポンス解析開始。");
        MileageResponse mileResponse;
        // A parse failure, or a response whose data is null, shows an error dialog with the raw
        // JSON and stops.
        try {
          mileResponse = new MileageResponse(json);
        } catch (Exception e) {
          Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + json.toString(), e);
          activity.showErrorDialog(e.getMessage(), json.toString());
          return;
        }

        if (mileResponse.data == null) {
          Logger.warn("レスポンス解析に失敗しています。：entity=null");
          activity.showErrorDialog("entity=null", json.toString());
          return;
        }

        // Only a status that converts to 1 reaches generalHandler, which receives the parsed
        // MileageResponse rather than the JSON. Any other status ends with no callback.
        if (1 == AppUtils.toInteger(mileResponse.status)) {
          if (generalHandler != null) {
            generalHandler.onResponse2(statusCode, mileResponse);
          }
        }
      }
    });
  }
}
