/*
 * Click handler for the confirm button in the agreement screen's modal. It logs the user out and
 * passes an AgreementSubmitCallback, which closes the modal and finishes the owning activity once
 * the response arrives.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

class AgreementSubmitListener implements View.OnClickListener {
    final G9213_RegistrationEasyCheckinAgreementActivity owner;
    final View anchor;
    AgreementSubmitListener(G9213_RegistrationEasyCheckinAgreementActivity owner, View anchor) {
        this.owner =owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // ログアウト
        // ログアウトした後に、モーダルを閉じ画面遷移
        LoginBusiness.logout(owner, new AgreementSubmitCallback(this, owner));
    }
}
