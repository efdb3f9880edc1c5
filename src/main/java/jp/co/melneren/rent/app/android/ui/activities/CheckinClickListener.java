/*
 * Handles taps on the easy check-in registration button. While the current time of day falls in
 * the daily window from AppUtils.getToday0429() to AppUtils.getToday0601(), it shows a maintenance
 * dialog whose button goes to a MaintenanceClickListener. Otherwise it starts the input screen
 * G9211 for result.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.view.View;

import app.dialog.SingleButtonDialog;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;

class CheckinClickListener implements View.OnClickListener {
    /**
     * The maintenance listeners and FinishWithResultCallback read this field through their
     * back-references to close the screen and set its result.
     */
    final G9210_RegistrationEasyCheckinActivity activity;
    /**
     * Captured when the button is set up; MaintenanceClickListener reads it later to decide
     * between logout and a plain finish.
     */
    final UserData userData;

    CheckinClickListener(G9210_RegistrationEasyCheckinActivity activity, UserData userData) {
        this.activity = activity;
        this.userData = userData;
    }

    @Override
    public void onClick(View view) {
        G9210_RegistrationEasyCheckinActivity activity = this.activity;

        // Registration is blocked while the time of day lies between AppUtils.getToday0429() and
        // AppUtils.getToday0601().
        if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
            // メンテナンス中です
            SingleButtonDialog d = new SingleButtonDialog();
            d.message = activity.getString(R.string.error_checkin_316);
            d.show(activity.getSupportFragmentManager(), "Maintenance");
            // The handler receives this listener so it can reach the activity and the captured
            // user data.
            d.buttonListener = new MaintenanceClickListener(this, activity, d);
        } else {
            Intent intent = new Intent(view.getContext(), G9211_RegistrationEasyCheckinInputActivity.class);
            // The extra is the application's UserData as it is at click time, not the userData
            // field.
            intent.putExtra("USER_DATA", ((ToyoRentaApplication)this.activity.getApplication()).getUserData());
            // Request code 100 identifies this launch when the input screen returns.
            this.activity.startActivityForResult(intent, 100);
        }
    }
}
