/*
 * Handles the confirm button of the create-account dialog. It opens the One ID authorization
 * screen in Create mode for a result under request code 6002, which the linking lead screen's
 * onActivityResult treats as the create flow. It then closes the dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.view.View;

import app.dialog.TwoButtonDialog;

class CreateOneIdClickListener implements View.OnClickListener {
    final G6000_LinkingIdLeadLinkingOneIdActivity activity;
    final TwoButtonDialog dialog;

    CreateOneIdClickListener(G6000_LinkingIdLeadLinkingOneIdActivity activity, TwoButtonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = G6010_LinkingIdOneIdAuthorizationActivity.createIntent(v.getContext(), G6010_LinkingIdOneIdAuthorizationActivity.OneIdRequestType.Create);
        activity.startActivityForResult(intent, 6002);
        dialog.dismiss();
    }
}
