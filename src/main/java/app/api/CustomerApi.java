package app.api;

import android.text.TextUtils;

import androidx.fragment.app.x_2;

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
     * Maps licence type codes "1" to "8" to labels from licenseTypeStrings, in array order. It is
     * built once at class load, so the application context must already exist, and the array needs
     * at least eight entries or loading throws ArrayIndexOutOfBoundsException. Labels keep the
     * resources in effect at load time.
     */
    public static final Map codeLabels = new HashMap() {
        {
            put("1", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[0]);
            put("2", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[1]);
            put("3", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[2]);
            put("4", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[3]);
            put("5", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[4]);
            put("6", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[5]);
            put("7", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[6]);
            put("8", ToyoRentaApplication.getAppContext().getResources().getStringArray(R.array.licenseTypeStrings)[7]);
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
     * Sent names differ from the EasyCheckinUserData fields: postNumberSpecial goes as "zip" and
     * mail goes as "mailAddress". updateSpecialCustomer uses the same mapping, so change both
     * together.
     */
    public void registerSpecialCustomer(EasyCheckinUserData params, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/customer/registerSpecialCustomer";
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

    /**
     * Differs from registerSpecialCustomer only in the URL.
     */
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

    /**
     * Shows an error dialog with the exception message and the raw response. The line number comes
     * from this method's own stack frame, so it points here rather than at the place where parsing
     * failed.
     */
    private void reportParseError(x_2 manager, JSONObject response, Exception exception) {
        BaseDialogFragment dialogFragment = ApiErrorDialog.newErrorInstance(exception.getMessage(), response.toString());
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();

        int lineNumber = stackTrace[0].getLineNumber();
        String className = ApiErrorDialog.class.getName();
        dialogFragment.showErrorDialog(manager, className, lineNumber);
    }

    /**
     * Copies the "data" object of a customer response into UserData and stores it back. Any
     * failure is logged and reported through the dialog, and setUserData is then skipped.
     */
    public void applyCustomerData(x_2 manager, JSONObject response) {
        try {
            // Throws JSONException if "data" is missing and ClassCastException if it is not an
            // object. Both end in the catch blocks below.
            JSONObject jSONObject = (JSONObject) response.get("data");
            final ToyoRentaApplication app = ToyoRentaApplication.getInstance();
            UserData userData = app.getUserData();
            // optString yields "" for a missing key, not null.
            userData.userName1 = jSONObject.optString("name");
            userData.userName2 = jSONObject.optString("nameKana");

            String dateStrBirth = AppUtils.toStringValue(jSONObject.opt("birthday"));
            // Expects yyyyMMdd, e.g. "19850412" is 12 April 1985 at midnight in the default time
            // zone. An unparseable value throws ParseException and aborts the rest of the update.
            Date birthStrDate = new SimpleDateFormat("yyyyMMdd").parse(dateStrBirth);
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(birthStrDate);
            userData.birthday = birthDate;
            userData.postNumber = AppUtils.toStringValue(jSONObject.opt("zip"));
            userData.address1 = AppUtils.toStringValue(jSONObject.opt("address1"));
            userData.address2 = AppUtils.toStringValue(jSONObject.opt("address2"));
            userData.telMobile = AppUtils.toStringValue(jSONObject.opt("telMobile"));
            userData.telHome = AppUtils.toStringValue(jSONObject.opt("telHome"));
            userData.telBusiness = AppUtils.toStringValue(jSONObject.opt("telBusiness"));
            userData.mail = AppUtils.toStringValue(jSONObject.opt("mailAddress"));
            userData.loginId = AppUtils.toStringValue(jSONObject.opt("optMemberId"));
            userData.pass = AppUtils.toStringValue(jSONObject.opt("password"));
            // newsLetter is true only when the string form of mailMagazine is exactly "1".
            String str = Integer.toString(1);
            userData.newsLetter = str.equals(AppUtils.toStringValue(jSONObject.opt("mailMagazine")));
            userData.driverName = AppUtils.toStringValue(jSONObject.opt("driverName"));
            userData.driverNameKana = AppUtils.toStringValue(jSONObject.opt("driverNameKana"));
            userData.telEmergency = AppUtils.toStringValue(jSONObject.opt("telEmergency"));
            userData.driverAddress = AppUtils.toStringValue(jSONObject.opt("driverAddress"));
            userData.licenceType = jSONObject.optString("licenceType");
            userData.licenceNo = AppUtils.toStringValue(jSONObject.opt("licenceNo"));
            // Boolean.valueOf(String) is true only for "true", ignoring case, so "1" gives false
            // here, unlike the "1" flags below.
            userData.ememberFlg = Boolean.valueOf(AppUtils.toStringValue(jSONObject.opt("ememberFlg")));
            userData.ememberRegistDate = AppUtils.toStringValue(jSONObject.opt("ememberRegistDate"));
            userData.ememberRegistTime = AppUtils.toStringValue(jSONObject.opt("ememberRegistDate"));
            userData.ryoCode = AppUtils.toStringValue(jSONObject.opt("ryoCode"));
            // Here "1" means set, and any other value gives false; the same rule applies to the
            // two oneId flags.
            userData.isGoldMember = "1".equals(AppUtils.toStringValue(jSONObject.opt("goldMemberFlg")));
            userData.rakurakuCheckInStatus = AppUtils.toStringValue(jSONObject.opt("rakurakuCheckinFlg"));
            userData.isOneIdLinked = TextUtils.equals(AppUtils.toStringValue(jSONObject.opt("oneIdRelationFlg")), "1");
            userData.isOneIdTransferred = TextUtils.equals(AppUtils.toStringValue(jSONObject.opt("oneIdTransferFlg")), "1");
            userData.gender = AppUtils.parseGender(jSONObject.opt("gender"));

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
