/*
 * Click handler for the cancel button of the optional-registration dialog built by
 * ConfirmButtonListener; it only dismisses that dialog and leaves the activity open.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

class CancelDismissListener implements View.OnClickListener {
    final ConfirmButtonListener parent;
    final TwoButtonDialog dialog;

    CancelDismissListener(ConfirmButtonListener parent, TwoButtonDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override public void onClick(View v) { dialog.dismiss(); }
}
