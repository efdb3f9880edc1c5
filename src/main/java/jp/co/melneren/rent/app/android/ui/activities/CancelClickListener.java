/*
 * Second-button handler of the decline dialog for users who need not register: it dismisses the
 * dialog and sets no result, so the agreement screen stays open.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import app.dialog.TwoButtonDialog;

class  CancelClickListener implements OnClickListener {
    final AgreementDialogClickListener outer;
    final TwoButtonDialog dialog;

    CancelClickListener(AgreementDialogClickListener outer, TwoButtonDialog dialog) {
        this.outer  = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
