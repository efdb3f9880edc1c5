/*
 * Handles the title-bar button of G2932_RegistrationEasyCheckinImportantActivity by showing a
 * two-button confirmation dialog. The dialog's listeners are chosen by the user's
 * isMustRegEasyCheckin flag. Each listener keeps a reference to this instance and to the dialog,
 * so it can reach the activity and close the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

class ConfirmButtonListener implements View.OnClickListener {
    final G2932_RegistrationEasyCheckinImportantActivity activity;

     ConfirmButtonListener(G2932_RegistrationEasyCheckinImportantActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        // When registration is mandatory, accepting logs the user out through
        // GoldMemberOkListener. Otherwise, accepting finishes the activity with result 100 through
        // ConfirmFinishListener.
        if (activity.user.isMustRegEasyCheckin()) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance();
            dialog.message = activity.getString(2131952326);
            dialog.firstButtonListener = new GoldMemberOkListener(ConfirmButtonListener.this, activity, dialog);
            dialog.secondButtonListener = new DismissClickListener(ConfirmButtonListener.this, dialog);
            dialog.show(activity.getSupportFragmentManager(), "notRegRakuraku");
        } else {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance();
            dialog.message = activity.getString(2131952325);
            dialog.firstButtonListener = new ConfirmFinishListener(ConfirmButtonListener.this, dialog);
            dialog.secondButtonListener = new CancelDismissListener(ConfirmButtonListener.this, dialog);
            dialog.show(activity.getSupportFragmentManager(), "notRegRakuraku");
        }
    }
}
