/*
 * Issues three POST calls for shared data: the app version, the app master data and an address
 * lookup by postal code. Each builds the default headers and hands the URL, method, parameters and
 * listener to the inherited request helper.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import app.net.ErrorEventListener;
import api.HttpRequester;

public class CommonApi extends ApiBase {
    public void getVersion(final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/common/getVersion";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, String> headers = defaultHeaders();

        // No parameter map is built here: null is passed as the parameters, as getAppMaster also
        // does.
        request(url, method, null, headers, listener);
    }

    public void getAppMaster(final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/common/getAppMaster";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, String> headers = defaultHeaders();

        request(url, method, null, headers, listener);
    }

    public void getAddressByZip(String zipCode, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/common/getAddressByZip";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        // The key is spelled zipcode here, while the customer calls send the postal code under
        // zip.
        params.put("zipcode", zipCode);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }
}
