package app.api;

import java.util.HashMap;
import java.util.Map;

import api.ApiTask;
import api.HttpRequester;
import app.net.ErrorCallback;
import app.net.ErrorEventListener;

/**
 * Base of the API classes and the logic classes that call them. Every request runs on an ApiTask,
 * which hands the outcome to the listener on the main thread.
 */
public abstract class ApiBase {

    /** エラー処理用コールバック（null可） */
    private ErrorCallback errorCallback;

    /**
     * The callback is given to each task this instance starts afterwards; it is told the URL
     * before and the status after every request.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Headers for the service host calls. HttpRequester adds the API key itself, so none is needed
     * here; callers get a new map they may add to.
     */
    protected Map<String, String> defaultHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Headers for the rental host calls; the same as defaultHeaders.
     */
    protected Map<String, String> commonHeaders() {
        return defaultHeaders();
    }

    /**
     * APIリクエストを実行します。
     */
    protected void request(String url, HttpRequester.HttpMethod method, Map params, Map headers, ErrorEventListener listener) {
        ApiTask task = new ApiTask(method, params, headers, listener);
        task.setListener(errorCallback);
        task.execute(url);
    }

    protected void _request(String url, HttpRequester.HttpMethod method, Map params, Map headers, ErrorEventListener listener) {
        request(url, method, params, headers, listener);
    }
}
