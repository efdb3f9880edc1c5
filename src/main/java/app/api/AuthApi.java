/*
 * Sends the customer login and logout calls as POST requests through the inherited request helper.
 * Both methods read the application id from the stored preferences and add it to the parameters,
 * so the preference store must be ready before either is called. The caller's listener is handed
 * on unchanged.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import app.net.ErrorEventListener;
import api.HttpRequester;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class AuthApi extends ApiBase {
    public void login(String loginId, String password, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/auth/loginCustomer";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("applicationId", ToyoRentaApplication.getPreference().getApplicationId());
        params.put("loginId", loginId);
        params.put("password", password);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }

    /**
     * Logout identifies the customer by member id, while login sends the login id and password.
     */
    public void logout(String memberId, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/auth/logoutCustomer";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("applicationId", ToyoRentaApplication.getPreference().getApplicationId());
        params.put("memberId", memberId);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }
}
