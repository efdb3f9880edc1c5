/*
 * First-button handler of the must-register decline dialog. It logs the user out through
 * LoginBusiness.logout and passes this listener to RegisterResponseCallback, which later reaches
 * the activity and dialog through it to finish with 203.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;

import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

class RegisterClickListener implements View.OnClickListener {
    final AgreementDialogClickListener outer;
    final BaseActivity activity;
    final TwoButtonDialog dialog;

    RegisterClickListener(AgreementDialogClickListener outer, BaseActivity activity, TwoButtonDialog dialog) {
        this.outer = outer;
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        LoginBusiness.logout(activity, new RegisterResponseCallback(this,activity));
    }
}
