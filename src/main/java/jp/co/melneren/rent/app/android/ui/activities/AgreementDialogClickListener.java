/*
 * Handles a tap on the header's back arrow on the agreement screen by asking for confirmation in a
 * two-button dialog. The dialog depends on the activity's UserData. If isMustRegEasyCheckin() is
 * true, the first button runs RegisterClickListener and the second only dismisses the dialog.
 * Otherwise ConfirmClickListener finishes the activity with result 100, and CancelClickListener
 * only dismisses. Each button listener holds this instance so it can reach the activity.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.view.View.OnClickListener;

import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.R;

class AgreementDialogClickListener  implements OnClickListener {
    final G2933_RegistrationEasyCheckinAgreementActivity activity;

    AgreementDialogClickListener(G2933_RegistrationEasyCheckinAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The return keeps the must-register dialog from being followed by the second one, so
        // exactly one dialog is shown per tap.
        if (G2933_RegistrationEasyCheckinAgreementActivity.getUserData(activity).isMustRegEasyCheckin()) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance();
            dialog.message = activity.getString(R.string.g2933_dialog_1);
            dialog.firstButtonListener = new RegisterClickListener(this,activity, dialog);
            dialog.secondButtonListener = new DismissClickListener(this,dialog);
            dialog.show(activity.getSupportFragmentManager(),"notRegRakuraku");

            return;
        }

        TwoButtonDialog dialog = TwoButtonDialog.newInstance();
        dialog.message = activity.getString(R.string.g2933_dialog_2);
        dialog.firstButtonListener = new ConfirmClickListener(this,dialog);
        dialog.secondButtonListener = new CancelClickListener(this,dialog);
        dialog.show(activity.getSupportFragmentManager(),"notRegRakuraku");

    }

    /**
     * Closes only the dialog and sets no result, so the user stays on the agreement screen.
     */
    static class DismissClickListener implements OnClickListener {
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
}
