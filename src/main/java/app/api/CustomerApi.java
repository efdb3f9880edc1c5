/*
 * Builds and sends the customer-record POST calls, which cover fetch, update, withdrawal,
 * validation and the special-customer register and update, and parses a fetched record back into
 * the application's shared UserData. Update and validation both go through userDataParams, so they
 * send the same field names. The two special-customer calls send an identical field set taken from
 * EasyCheckinUserData. applyCustomerData is the read side: it writes each field of the response's
 * data object onto the application's UserData and then stores it back. Parsing failures are logged
 * and shown through reportParseError instead of being thrown.
 */
package app.api;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.net.ErrorEventListener;
import api.HttpRequester;
import app.base.BaseDialogFragment;
import app.dialog.ApiErrorDialog;
import app.util.AppUtils;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.customer.EasyCheckinUserData;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerApi extends ApiBase {
    /**
     * Maps the license type codes "1" to "8" onto the first eight entries of the
     * licenseTypeStrings resource array, so code "3" gives entry 2. The map is filled when the
     * class is first loaded, so the application context must be available by then, and the array
     * needs at least eight entries or class initialization fails.
     */
    public static final Map codeLabels = new HashMap() {
        {
            put("1", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[0]);
            put("2", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[1]);
            put("3", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[2]);
            put("4", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[3]);
            put("5", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[4]);
            put("6", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[5]);
            put("7", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[6]);
            put("8", ToyoRentaApplication.getContext().getResources().getStringArray(R.array.licenseTypeStrings)[7]);
        }
    };

    public void getCustomer(final String memberId, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/getCustomer";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("memberId", memberId);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }

    public void getUpdateCustomerUrl(final String memberId, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/getUpdateCustomerUrl";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("memberId", memberId);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }

    /**
     * Puts the user data under the names getCustomer returns them by.
     */
    private Map<String, Object> userDataParams(String memberId, Object mode, UserData userData) {
        // mode is typed Object because updateCustomer passes a String and validateUserData passes
        // an int, which is boxed into the map. userData must not be null, since every field is
        // read from it.
        Map<String, Object> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("mode", mode);
        map.put("name", userData.userName1);
        map.put("nameKana", userData.userName2);
        map.put("zip", userData.postNumber);
        map.put("address1", userData.address1);
        map.put("address2", userData.address2);
        map.put("telMobile", userData.telMobile);
        map.put("telHome", userData.telHome);
        map.put("telBusiness", userData.telBusiness);
        map.put("mailAddress", userData.mail);
        // newsLetter is sent as "1" or "0", and applyCustomerData reads mailMagazine back as true
        // only for "1", so the value round-trips.
        map.put("mailMagazine", userData.newsLetter ? "1" : "0");
        return map;
    }

    /**
     * 会員情報の更新
     */
    public void updateCustomer(UserData userData, String mode, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/updateCustomer";
        // The member id sent here is the login id stored in the preferences, not a parameter, so
        // that value must be set before calling.
        request(url, HttpRequester.HttpMethod.POST, userDataParams(ToyoRentaApplication.getPreference().getLoginId(), mode, userData), defaultHeaders(), listener);
    }

    /**
     * 退会
     */
    public void withdrawCustomer(String mode, String memberId, String accessToken, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/withdrawCustomer";
        final Map<String, Object> params = new HashMap<>();
        params.put("mode", mode);
        params.put("memberId", memberId);
        params.put("accessToken", accessToken);
        request(url, HttpRequester.HttpMethod.POST, params, defaultHeaders(), listener);
    }

    /**
     * 予約の利用者情報の精査。アプリが保持する予約データの利用者情報を送り、data.validationResult
     * に項目ごとの結果が返る。
     */
    public void validateUserData(String memberId, int mode, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/validateUserData";
        // Unlike updateCustomer, this sends the reservation's user data from the application's
        // reserve data, so that data must be populated first.
        UserData userData = ToyoRentaApplication.getInstance().getReserveDatas().userData;
        request(url, HttpRequester.HttpMethod.POST, userDataParams(memberId, mode, userData), defaultHeaders(), listener);
    }

    public void registerSpecialCustomer(EasyCheckinUserData params, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/registerSpecialCustomer";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;

        // registerSpecialCustomer and updateSpecialCustomer build the same map and differ only in
        // endpoint, so a field added to one needs adding to the other to keep them in step.
        Map<String, Object> map = new HashMap<>();
        map.put("memberId", params.memberId);
        map.put("mode", params.mode);

        map.put("driverName", params.driverName);
        map.put("driverNameKana", params.driverNameKana);
        map.put("licenceType", params.licenceType);
        map.put("licenceNo", params.licenceNo);
        // zip is taken from postNumberSpecial, not from the postNumber that userDataParams sends
        // under the same key.
        map.put("zip", params.postNumberSpecial);
        map.put("driverAddress", params.driverAddress);
        map.put("telEmergency", params.telEmergency);
        map.put("mailAddress", params.mail);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, map, headers, listener);
    }

    public void updateSpecialCustomer(EasyCheckinUserData params, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/updateSpecialCustomer";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;

        Map<String, Object> map = new HashMap<>();
        map.put("memberId", params.memberId);
        map.put("mode", params.mode);

        map.put("driverName", params.driverName);
        map.put("driverNameKana", params.driverNameKana);
        map.put("licenceType", params.licenceType);
        map.put("licenceNo", params.licenceNo);
        map.put("zip", params.postNumberSpecial);
        map.put("driverAddress", params.driverAddress);
        map.put("telEmergency", params.telEmergency);
        map.put("mailAddress", params.mail);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, map, headers, listener);
    }

    private void reportParseError(FragmentManager manager, JSONObject response, Exception exception) {
        // The dialog carries the exception message and the whole response JSON text, so the
        // payload that failed to parse can be seen.
        BaseDialogFragment dialogFragment = ApiErrorDialog.newErrorInstance(exception.getMessage(), response.toString());
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();

        // Frame 0 of a fresh Throwable is this method itself, so the position passed on is the one
        // inside reportParseError, the same for every caller. The class name passed on is
        // ApiErrorDialog's.
        int lineNumber = stackTrace[0].getLineNumber();
        String className = ApiErrorDialog.class.getName();
        dialogFragment.showErrorDialog(manager, className, lineNumber);
    }

    public void applyCustomerData(FragmentManager manager, JSONObject response) {
        try {
            // get throws JSONException when data is absent. If data is not a JSONObject, the cast
            // throws ClassCastException, which only the final catch handles.
            JSONObject data = (JSONObject) response.get("data");
            final ToyoRentaApplication app = ToyoRentaApplication.getInstance();
            // Fields are written straight onto the object returned by getUserData. If a later step
            // throws, the earlier assignments remain on that object and setUserData is skipped.
            UserData userData = app.getUserData();
            // optString yields an empty string for an absent key. It is used for name, nameKana
            // and licenceType, while the other fields go through AppUtils.toStringOrNull.
            userData.userName1 = data.optString("name");
            userData.userName2 = data.optString("nameKana");

            String dateStrBirth = AppUtils.toStringOrNull(data.opt("birthday"));
            // birthday is read as yyyyMMdd: "19800115" becomes 15 January 1980 in the default time
            // zone. A null string makes parse throw NullPointerException, and unparseable text
            // throws ParseException; both are caught below. The format is lenient, so "19801301"
            // rolls over to 1 January 1981.
            Date birthStrDate = new SimpleDateFormat("yyyyMMdd").parse(dateStrBirth);
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(birthStrDate);
            userData.birthday = birthDate;
            userData.postNumber = AppUtils.toStringOrNull(data.opt("zip"));
            userData.address1 = AppUtils.toStringOrNull(data.opt("address1"));
            userData.address2 = AppUtils.toStringOrNull(data.opt("address2"));
            userData.telMobile = AppUtils.toStringOrNull(data.opt("telMobile"));
            userData.telHome = AppUtils.toStringOrNull(data.opt("telHome"));
            userData.telBusiness = AppUtils.toStringOrNull(data.opt("telBusiness"));
            userData.mail = AppUtils.toStringOrNull(data.opt("mailAddress"));
            userData.loginId = AppUtils.toStringOrNull(data.opt("optMemberId"));
            userData.pass = AppUtils.toStringOrNull(data.opt("password"));
            String str = Integer.toString(1);
            // newsLetter is true only when mailMagazine is exactly "1"; an absent or any other
            // value gives false.
            userData.newsLetter = str.equals(AppUtils.toStringOrNull(data.opt("mailMagazine")));
            userData.driverName = AppUtils.toStringOrNull(data.opt("driverName"));
            userData.driverNameKana = AppUtils.toStringOrNull(data.opt("driverNameKana"));
            userData.telEmergency = AppUtils.toStringOrNull(data.opt("telEmergency"));
            userData.driverAddress = AppUtils.toStringOrNull(data.opt("driverAddress"));
            userData.licenceType = data.optString("licenceType");
            userData.licenceNo = AppUtils.toStringOrNull(data.opt("licenceNo"));
            // Boolean.valueOf(String) is true only for "true" in any letter case, so "1" or null
            // gives false, unlike the "1" checks used for the other flags.
            userData.ememberFlg = Boolean.valueOf(AppUtils.toStringOrNull(data.opt("ememberFlg")));
            userData.ememberRegistDate = AppUtils.toStringOrNull(data.opt("ememberRegistDate"));
            userData.ememberRegistTime = AppUtils.toStringOrNull(data.opt("ememberRegistTime"));
            userData.ryoCode = AppUtils.toStringOrNull(data.opt("ryoCode"));
            userData.isGoldMember = "1".equals(AppUtils.toStringOrNull(data.opt("goldMemberFlg")));
            userData.rakurakuCheckInStatus = AppUtils.toStringOrNull(data.opt("rakurakuCheckinFlg"));
            // TextUtils.equals accepts null on either side, so an absent flag simply gives false.
            userData.isOneIdLinked = TextUtils.equals(AppUtils.toStringOrNull(data.opt("oneIdRelationFlg")), "1");
            userData.isOneIdTransferred = TextUtils.equals(AppUtils.toStringOrNull(data.opt("oneIdTransferFlg")), "1");
            userData.gender = AppUtils.toIntegerOrDefault(data.opt("gender"), 0);

            // This is reached only when every field has parsed, so a failure never reaches
            // setUserData.
            app.setUserData(userData);
        } catch (JSONException ex) {
            Logger.warnWithThrowable("json解析エラーが発生しました。", ex);
            reportParseError(manager, response, ex);
        } catch (ParseException ex) {
            Logger.warnWithThrowable("日付解析エラーが発生しました。", ex);
            reportParseError(manager, response, ex);
        } catch (NullPointerException ex) {
            Logger.warnWithThrowable("Nullポインタ例外が発生しました。", ex);
            reportParseError(manager, response, ex);
        } catch (Exception ex) {
            Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。", ex);
            reportParseError(manager, response, ex);
        }
    }
}
