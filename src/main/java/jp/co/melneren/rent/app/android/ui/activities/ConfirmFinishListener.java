/*
 * Accept handler for the optional-registration dialog: it returns result code 100 to the caller,
 * finishes the activity, and then dismisses the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

class ConfirmFinishListener implements View.OnClickListener {
    final ConfirmButtonListener parent;
    final TwoButtonDialog dialog;

     ConfirmFinishListener(ConfirmButtonListener parent, TwoButtonDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        parent.activity.setResult(100);
        parent.activity.finish();
        dialog.dismiss();
    }
}
