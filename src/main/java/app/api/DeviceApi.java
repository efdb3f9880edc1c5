/*
 * Sends the get, update and register calls for the device record as POST requests. Each method
 * turns its parameter object into a map with toMapField and passes it, with the default headers
 * and the caller's listener, to the inherited request helper. The three differ only in endpoint
 * and parameter type.
 */
package app.api;

import java.util.Map;

import jp.co.melneren.rent.app.android.api.params.device.GetDevice;
import jp.co.melneren.rent.app.android.api.params.device.RegisterDevice;
import jp.co.melneren.rent.app.android.api.params.device.UpdateDevice;

import app.net.ErrorEventListener;
import api.HttpRequester;

public class DeviceApi extends ApiBase {
    public void getDevice(GetDevice params, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/device/getDevice";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        // A null parameter object is accepted: it becomes a null map, so null is passed on as the
        // parameters, as CommonApi does for getVersion.
        final Map<String, Object> _params = params != null ? params.toMapField() : null;
        final Map<String, String> headers = defaultHeaders();

        request(url, method, _params, headers, listener);
    }

    public void updateDevice(UpdateDevice params, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/device/updateDevice";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> _params = params != null ? params.toMapField() : null;
        final Map<String, String> headers = defaultHeaders();

        request(url, method, _params, headers, listener);
    }

    public void registerDevice(RegisterDevice params, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/device/registerDevice";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> _params = params != null ? params.toMapField() : null;
        final Map<String, String> headers = defaultHeaders();

        request(url, method, _params, headers, listener);
    }
}
