/*
 * First button of the optional-registration notice dialog: it closes the input activity with
 * result code 100, which that activity's caller receives, and then dismisses the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

class CancelAndExitClickListener implements View.OnClickListener {

    final CheckinNoticeClickListener checkinNoticeListener;
    final TwoButtonDialog dialog;

    CancelAndExitClickListener(CheckinNoticeClickListener checkinNoticeClickListener,
                          TwoButtonDialog dialog) {
        this.checkinNoticeListener = checkinNoticeClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // setResult has to come before finish, or the code does not reach the caller.
        checkinNoticeListener.activity.setResult(100);
        checkinNoticeListener.activity.finish();

        dialog.dismiss();
    }

}
