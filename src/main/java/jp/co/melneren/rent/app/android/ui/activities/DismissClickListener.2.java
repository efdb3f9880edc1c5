package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

/**
 * Second button of the must-register dialog. It only closes the dialog, so the user stays on the
 * input screen.
 */
class DismissClickListener implements View.OnClickListener {

    final CheckinNoticeClickListener checkinNoticeListener;
    final TwoButtonDialog dialog;

    DismissClickListener(CheckinNoticeClickListener checkinNoticeClickListener,
                          TwoButtonDialog dialog) {
        this.checkinNoticeListener = checkinNoticeClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
