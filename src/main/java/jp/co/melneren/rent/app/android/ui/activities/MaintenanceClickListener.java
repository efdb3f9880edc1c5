/*
 * Handles the button on the maintenance dialog. If the user must register for easy check-in, it
 * opens a two-button dialog. Confirm logs out through FinishWithResultCallback, and cancel closes
 * both dialogs. Otherwise it closes the registration screen with result 100. The nested listeners
 * hold a reference back to this listener to reach its activity and dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;

class MaintenanceClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final SingleButtonDialog dialog;
    final CheckinClickListener checkinListener;

    MaintenanceClickListener(CheckinClickListener checkinListener, BaseActivity activity, SingleButtonDialog dialog) {
        this.checkinListener = checkinListener;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Uses the UserData captured by CheckinClickListener when the button was set up, not a
        // fresh copy.
        if (checkinListener.userData.isMustRegEasyCheckin()) {
            TwoButtonDialog d = new TwoButtonDialog();
            d.message = activity.getString(R.string.goldpass_back_to_gold);
            d.show(activity.getSupportFragmentManager(), "Maintenance-Goldmember");
            // The listeners are attached after show, the same order as in CheckinClickListener.
            d.firstButtonListener = new ConfirmClickListener(this);
            d.secondButtonListener = new DismissClickListener(this, d);
        } else {
            // The screen closes without a logout, unlike the confirm path, which ends with result
            // 2.
            checkinListener.activity.setResult(100);
            checkinListener.activity.finish();
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        final MaintenanceClickListener maintenanceListener;

        ConfirmClickListener(MaintenanceClickListener maintenanceListener) {
            this.maintenanceListener = maintenanceListener;
        }

        @Override
        public void onClick(View view) {
            // ログアウトする
            BaseActivity activity = maintenanceListener.activity;
            // The callback keeps this listener to reach the activity to finish and the maintenance
            // dialog to dismiss.
            FinishWithResultCallback callback = new FinishWithResultCallback(this, activity);

            LoginBusiness.logout(activity, callback);
        }
    }

    static class DismissClickListener implements View.OnClickListener {
        final MaintenanceClickListener maintenanceListener;
        final TwoButtonDialog dialog;

        DismissClickListener(MaintenanceClickListener maintenanceListener, TwoButtonDialog dialog) {
            this.maintenanceListener = maintenanceListener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
            // Both dialogs are dismissed, leaving the user on the registration screen.
            this.maintenanceListener.dialog.dismiss();
        }

    }
}
