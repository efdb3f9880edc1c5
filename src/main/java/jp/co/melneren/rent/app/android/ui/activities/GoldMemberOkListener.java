/*
 * Accept handler for the mandatory-registration dialog: it starts a logout and passes a
 * LinkedResultCallback that finishes the activity with result 203 and dismisses the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

class GoldMemberOkListener implements View.OnClickListener {
    final ConfirmButtonListener parent;
    final TwoButtonDialog dialog;
    final BaseActivity activity;

    GoldMemberOkListener(ConfirmButtonListener parent, BaseActivity activity, TwoButtonDialog dialog) {
        this.parent = parent;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Nothing is closed here; the dialog and activity are closed in LinkedResultCallback once
        // the logout responds.
        LoginBusiness.logout(activity, new LinkedResultCallback(GoldMemberOkListener.this, activity));
    }

}
