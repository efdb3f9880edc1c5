package app.net;

import api.ApiTask;
import app.base.BaseActivity;
import app.dialog.ProgressDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * Adapts raw responses to JSON for subclasses that override handleJson. The style methods return
 * this type so calls can still be chained.
 */
public abstract class JsonResponseHandler extends ApiErrorHandler {

    public JsonResponseHandler(BaseActivity a) {
        super(a);
    }

    @Override
    public void onResponse2 (int responseCode, Object response) {
        // A non-JSONObject response throws ClassCastException here. A null response reaches
        // handleJson as null.
        handleJson(responseCode, (JSONObject) response);
    }

    public void handleJson (int responseCode, JSONObject json) {
        onResponse(responseCode, json);
    }

    /**
     * Called from handleJson unless a subclass overrides it; passes the body on to onSuccess.
     */
    public void onResponse (int responseCode, JSONObject json) {
        onSuccess(responseCode, json);
    }

    public void onSuccess (int responseCode, JSONObject json) {

    }

    /**
     * Receives every API error that showApiError gets; by default shows the error as
     * ApiErrorHandler does.
     */
    public void onError (String requestUrl, Map<String, Object> params, int statusCode, int result, String response, ApiTask asyncRequestTask) {
        super.showApiError(requestUrl, params, statusCode, result, response, asyncRequestTask);
    }

    @Override
    public void showApiError (String requestUrl, Map params, int statusCode, int result, String response, ApiTask asyncRequestTask) {
        onError(requestUrl, params, statusCode, result, response, asyncRequestTask);
    }


// ==================================================
// Style Method
//

    public JsonResponseHandler skipProgress () {
        super.suppressProgress();
        return this;
    }

    public JsonResponseHandler withProgressFragment (ProgressDialog fragment) {
        super.setProgressFragment(fragment);
        return this;
    }


//
// Style Method
// end of line.
// ==================================================
}
