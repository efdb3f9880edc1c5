/*
 * Confirm-button handler for the important-notice screen's modal. It logs the user out with an
 * ImportantSubmitCallback, which hides this modal after the response and finishes the owning
 * activity with result 100.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import jp.co.melneren.rent.app.android.logic.LoginBusiness;

class ImportantSubmitListener implements View.OnClickListener {
    final G9212_RegistrationEasyCheckinImportantActivity owner;
    final View anchor;
    ImportantSubmitListener(G9212_RegistrationEasyCheckinImportantActivity owner, View anchor) {
        this.owner =owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // ログアウト
        // ログアウトした後に、モーダルを閉じ画面遷移
        LoginBusiness.logout(owner, new ImportantSubmitCallback(this, owner));
    }
}
