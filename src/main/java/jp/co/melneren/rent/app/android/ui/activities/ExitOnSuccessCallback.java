/*
 * Logout response handler for ApplyRegistrationClickListener. When a response arrives, it closes
 * the input activity with result 203 and dismisses the notice dialog, reaching both through the
 * listener's fields.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.BaseActivity;
import app.net.ApiErrorHandler;

import org.json.JSONObject;

class ExitOnSuccessCallback extends ApiErrorHandler {

    final ApplyRegistrationClickListener applyRegistrationListener;

    ExitOnSuccessCallback(ApplyRegistrationClickListener applyRegistrationClickListener,
                          BaseActivity activity) {
        super(activity);
        this.applyRegistrationListener = applyRegistrationClickListener;
    }

    @Override
    public void onResponse2(int statusCode, Object responseArgs) {
        handleJson(statusCode, (JSONObject) responseArgs);
    }


    /**
     * The status code and the body are not inspected. setResult comes before finish so that 203
     * reaches the activity's caller.
     */
    public void handleJson(int statusCode, JSONObject responseArgs) {

        applyRegistrationListener.checkinNoticeListener.activity.setResult(203);
        applyRegistrationListener.checkinNoticeListener.activity.finish();

        applyRegistrationListener.dialog.dismiss();
    }

}
