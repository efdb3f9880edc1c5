/*
 * Runs after the logout started from the maintenance two-button dialog. It finishes the confirm
 * activity with result code 2 and then dismisses the original single-button maintenance dialog. It
 * reaches both through the chain from ConfirmMaintenanceListener to ConfirmDialogListener to
 * ConfirmClickListener.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.net.ApiErrorHandler;

import jp.co.melneren.rent.app.android.R;

import org.json.JSONObject;

/*
ログアウト後の処理
 */
class ConfirmMaintenanceCallback extends ApiErrorHandler {
    final ConfirmMaintenanceListener listener;
    ConfirmMaintenanceCallback(ConfirmMaintenanceListener listener, BaseActivity baseActivity) {
        super(baseActivity);
        this.listener = listener;
    }

    @Override
    public void onResponse2(int statusCode, Object obj) {
        handleResponse(statusCode, (JSONObject) obj);
    }

    public void handleResponse(int statusCode, JSONObject obj) {
        View login = listener.dialogListener.listener.owner.findViewById(R.id.sng_btn);
        listener.dialogListener.listener.owner.setResult(2);
        listener.dialogListener.listener.owner.finish();

        listener.dialogListener.dialog.dismiss();
    }
}
