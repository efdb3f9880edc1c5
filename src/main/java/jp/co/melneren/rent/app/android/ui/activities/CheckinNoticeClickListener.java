/*
 * Click handler for the input screen's register button. Instead of registering, it shows a
 * two-button notice chosen by userData.isMustRegEasyCheckin(). Both dialogs share a second button
 * that only closes the dialog. The first button either logs out and exits with 203, or exits with
 * 100.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.R;

class CheckinNoticeClickListener implements View.OnClickListener {

    final G2931_RegistrationEasyCheckinInputActivity activity;

    CheckinNoticeClickListener(G2931_RegistrationEasyCheckinInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Each click builds a new dialog and hands it to its listeners, which dismiss it
        // themselves. Both variants use the same fragment tag.
        if (activity.userData.isMustRegEasyCheckin()) {
            TwoButtonDialog f = TwoButtonDialog.newInstance();
            f.message = activity.getString(R.string.msg_not_reg_easy_checkin_and_apply_registration);
            f.firstButtonListener = new ApplyRegistrationClickListener(this, activity, f);
            f.secondButtonListener = new CloseDialogClickListener(this, f);
            f.show(activity.getSupportFragmentManager(), "notRegRakuraku");
        } else {
            TwoButtonDialog f = TwoButtonDialog.newInstance();
            f.message = activity.getString(R.string.msg_not_reg_easy_checkin);
            f.firstButtonListener = new CancelAndExitClickListener(this, f);
            f.secondButtonListener = new CloseDialogClickListener(this, f);
            f.show(activity.getSupportFragmentManager(), "notRegRakuraku");
        }
    }
}
