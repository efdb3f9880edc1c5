package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

/**
 * Second button of both registration-notice dialogs (must register, optional). It only closes the dialog and leaves the
 * input screen open.
 */
class CloseDialogClickListener implements View.OnClickListener {

    final CheckinNoticeClickListener checkinNoticeListener;
    final TwoButtonDialog dialog;

    CloseDialogClickListener(CheckinNoticeClickListener checkinNoticeClickListener,
                          TwoButtonDialog dialog) {
        this.checkinNoticeListener = checkinNoticeClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
