/*
 * First-button handler of the decline dialog for users who need not register: it ends the
 * agreement activity with result 100 and then closes the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import app.dialog.TwoButtonDialog;

class ConfirmClickListener implements OnClickListener {
    final AgreementDialogClickListener outer;
    final TwoButtonDialog dialog;

    ConfirmClickListener(AgreementDialogClickListener outer,TwoButtonDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish() so that the caller receives 100 rather than the
        // default canceled result.
        outer.activity.setResult(100);
        outer.activity.finish();
        dialog.dismiss();
    }
}
