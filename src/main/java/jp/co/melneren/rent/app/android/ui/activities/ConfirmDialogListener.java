/*
 * Handles the OK button of the maintenance-time dialog shown from the registration confirm screen.
 * When the user data requires easy check-in registration, it opens a second two-button dialog.
 * That dialog's first button logs out through ConfirmMaintenanceListener and its second button
 * closes both dialogs. Otherwise it finishes the confirm activity with result 100. The nested
 * listener and the logout chain reach the activity and the first dialog through the fields kept
 * here.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.ui.activities.G9215_RegistrationEasyCheckinConfirmActivity.ConfirmClickListener;

/*
メンテナンスダイアログでのリスナー(OKボタン)
 */
class ConfirmDialogListener implements View.OnClickListener {
    final ConfirmClickListener listener;
    final BaseActivity activity;
    /**
     * Kept so that the cancel path can dismiss the original single-button dialog as well as the
     * two-button one.
     */
    final SingleButtonDialog dialog;
    ConfirmDialogListener(ConfirmClickListener listener, BaseActivity activity, SingleButtonDialog dialog) {
        this.listener = listener;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Reads the UserData that ConfirmClickListener captured when the confirm screen was
        // created, rather than asking the application again.
        if (listener.userData.isMustRegEasyCheckin()) {

            TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
            twoButtonDialog.message = activity.getString(R.string.dialog_maintenance_gold_member_content);
            twoButtonDialog.show(activity.getSupportFragmentManager(), "Maintenance-Goldmember");

            twoButtonDialog.firstButtonListener = new ConfirmMaintenanceListener(this);
            twoButtonDialog.secondButtonListener = new DismissClickListener(this, twoButtonDialog);

        } else {
            listener.owner.setResult(100);
            listener.owner.finish();
        }
    }

    /*
    2番目に渡された側でのリスナー(キャンセルボタン)
     */
    static class DismissClickListener implements View.OnClickListener {
        final ConfirmDialogListener dialogListener;
        final TwoButtonDialog twoButtonDialog;
        DismissClickListener(ConfirmDialogListener dialogListener, TwoButtonDialog twoButtonDialog) {
            this.dialogListener = dialogListener;
            this.twoButtonDialog = twoButtonDialog;
        }

        @Override
        public void onClick(View v) {
            twoButtonDialog.dismiss();
            dialogListener.dialog.dismiss();
        }
    }
}
