package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

/**
 * Confirm button of the logout prompt. The screen closes only once logout responds, through
 * FinishWithResultCallback.
 */
class ConfirmClickListener implements View.OnClickListener {
    final MaintenanceClickListener maintenanceListener;

    ConfirmClickListener(MaintenanceClickListener maintenanceListener) {
        this.maintenanceListener = maintenanceListener;
    }

    @Override
    public void onClick(View view) {
        // ログアウトする
        BaseActivity activity = maintenanceListener.activity;
        FinishWithResultCallback callback = new FinishWithResultCallback(this, activity);

        LoginBusiness.logout(activity, callback);
    }
}
