package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import app.dialog.TwoButtonDialog;

/**
 * Second button of the must-register dialog. It only closes the dialog, so the agreement screen
 * stays open.
 */
class DismissClickListener implements OnClickListener {
    final AgreementDialogClickListener outer;
    final TwoButtonDialog dialog;

    DismissClickListener(AgreementDialogClickListener outer, TwoButtonDialog dialog) {
        this.outer  = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
