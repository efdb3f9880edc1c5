package app.net;

import app.base.BaseActivity;
import app.dialog.ProgressDialog;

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
