/*
 * Requests the mile data for one member by sending the member id as the only parameter of a POST
 * call, with the default headers, through the inherited request helper.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import app.net.ErrorEventListener;
import api.HttpRequester;

public class MileApi extends ApiBase {
    public void getMile(final String memberId, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/mile/getMile";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("memberId", memberId);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }
}
