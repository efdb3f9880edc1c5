/*
 * First button of the must-register notice dialog: it logs the user out and passes this listener
 * to ExitOnSuccessCallback, which reaches the input activity and this dialog through it once the
 * logout response arrives.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

class ApplyRegistrationClickListener implements View.OnClickListener {

    final CheckinNoticeClickListener checkinNoticeListener;
    final BaseActivity activity;
    /**
     * Dismissed by ExitOnSuccessCallback after the logout response arrives, not when the button is
     * clicked.
     */
    final TwoButtonDialog dialog;

    ApplyRegistrationClickListener(CheckinNoticeClickListener checkinNoticeClickListener,
                          BaseActivity activity,
                          TwoButtonDialog dialog) {
        this.checkinNoticeListener = checkinNoticeClickListener;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v1) {

        // Log out, then leave the registration flow once the logout has completed
        LoginBusiness.logout(activity, new ExitOnSuccessCallback(this, activity));

    }

}
