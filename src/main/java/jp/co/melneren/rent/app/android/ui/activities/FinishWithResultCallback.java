/*
 * Handles the logout response that the maintenance dialog's confirm button triggers. It ignores
 * the response, then ends the registration screen with result 2 and closes the maintenance dialog.
 * It reaches both objects through the chain from confirm listener to maintenance listener to
 * check-in listener.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.BaseActivity;
import app.net.ApiErrorHandler;
import jp.co.melneren.rent.app.android.ui.activities.MaintenanceClickListener.ConfirmClickListener;

import org.json.JSONObject;

class FinishWithResultCallback extends ApiErrorHandler {
    final ConfirmClickListener confirmListener;

    FinishWithResultCallback(ConfirmClickListener confirmListener, BaseActivity activity) {
        super(activity);
        this.confirmListener = confirmListener;

    }

    @Override
    public void onResponse2(int responseCode, Object obj) {
        handleJson(responseCode, (JSONObject) obj);
    }

    /**
     * Neither responseCode nor obj is read, so any response passed to this method closes the
     * screen the same way.
     */
    public void handleJson(int responseCode, JSONObject obj) {
        confirmListener.maintenanceListener.checkinListener.activity.setResult(2);
        confirmListener.maintenanceListener.checkinListener.activity.finish();
        confirmListener.maintenanceListener.dialog.dismiss();
    }
}
