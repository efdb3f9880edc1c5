/*
 * Second-button handler for the mandatory-registration dialog shown by ConfirmButtonListener; it
 * only dismisses the dialog, so the user stays on the screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

class DismissClickListener implements View.OnClickListener {
    final ConfirmButtonListener parent;
    final TwoButtonDialog dialog;

    DismissClickListener(ConfirmButtonListener parent, TwoButtonDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) { dialog.dismiss();}
}
