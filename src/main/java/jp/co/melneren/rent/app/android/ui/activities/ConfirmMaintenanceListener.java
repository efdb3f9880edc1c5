/*
 * First-button handler of the maintenance two-button dialog. It logs the user out using the
 * activity held by its ConfirmDialogListener and hands the response to a
 * ConfirmMaintenanceCallback built from this listener.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

/*
2ボタンダイアログでのリスナー(1番目のボタン)
 */
class ConfirmMaintenanceListener implements View.OnClickListener {
    final ConfirmDialogListener dialogListener;
    ConfirmMaintenanceListener(ConfirmDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        LoginBusiness.logout(dialogListener.activity, new ConfirmMaintenanceCallback(this, dialogListener.activity));
    }
}
