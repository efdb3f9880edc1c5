/*
 * Handles the response to the logout started by AgreementSubmitListener. It hides that listener's
 * modal view, sets result code 100 on the agreement activity and finishes it. Neither the status
 * code nor the response body is used.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.net.ApiErrorHandler;

import org.json.JSONObject;

class AgreementSubmitCallback extends ApiErrorHandler {
    final AgreementSubmitListener listener;
    AgreementSubmitCallback(AgreementSubmitListener listener, BaseActivity baseActivity) {
        super(baseActivity);
        this.listener = listener;
    }

    @Override
    public void onResponse2(int statusCode, Object obj) {
        handleResponse(statusCode, (JSONObject) obj);
    }

    public void handleResponse(int statusCode, JSONObject obj) {
        listener.anchor.setVisibility(View.GONE);
        listener.owner.setResult(100);
        listener.owner.finish();
    }
}
