package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.SingleButtonDialog;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.entity.UserData;

/*
簡単登録のメインフローでのリスナー
 */
class ConfirmClickListener implements View.OnClickListener {
    /**
     * userData is the application's user data as read when the screen was created.
     */
    final G9215_RegistrationEasyCheckinConfirmActivity owner;
    final UserData userData;
    ConfirmClickListener(G9215_RegistrationEasyCheckinConfirmActivity owner, UserData userData) {
        this.owner = owner;
        this.userData = userData;
    }

    @Override
    public void onClick(View v) {
        // Submission is blocked between the early and morning cutoffs. In that window a notice
        // dialog is shown instead of calling submitEasyCheckin.
        G9215_RegistrationEasyCheckinConfirmActivity activity = owner;

        // メンテナンス時間帯かどうかを先にチェックする
        if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getEarlyCutoff(), AppUtils.getMorningCutoff())) {
            SingleButtonDialog dialog = new SingleButtonDialog();
            dialog.message = activity.getString(R.string.dialog_maintenance_error_content_g9215);

            dialog.show(activity.getSupportFragmentManager(), "Maintenance");

            // The dialog's button gets a listener that keeps this dialog, so later handlers can
            // dismiss it.
            dialog.buttonListener = new ConfirmDialogListener(this, activity,dialog);
        } else {
            owner.submitEasyCheckin();
        }
    }
}
