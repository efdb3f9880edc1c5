/*
 * Callback for the logout started by GoldMemberOkListener. onResponse2 casts the body to
 * JSONObject for handleJson, which ignores it, sets result 203, finishes the activity and
 * dismisses the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.BaseActivity;
import app.net.ApiErrorHandler;

import org.json.JSONObject;

class LinkedResultCallback extends ApiErrorHandler {
    final GoldMemberOkListener listener;
    LinkedResultCallback(GoldMemberOkListener l, BaseActivity a) {
        super(a);
        listener = l;
    }
    @Override
    public void onResponse2(int statusCode, Object json) {
        handleJson(statusCode, (JSONObject) json);
    }

    public void handleJson(int statusCode, JSONObject _customerRes) {
        listener.parent.activity.setResult(203);
        listener.parent.activity.finish();
        listener.dialog.dismiss();
    }
}
