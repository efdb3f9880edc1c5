/*
 * Edit screen for existing easy check-in data, built on the registration input base. It sends the
 * confirm step to the edit confirm screen with request code 1102. It turns the footer into a
 * single "not now" button that simply finishes. It also shows a guide link that opens a page in a
 * browser dialog, and hides the keyboard when the background is tapped.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;

public class G9222_EditEasyCheckinActivity extends G2931_RegistrationEasyCheckinInputActivity {

    @Override
    protected void startConfirmActivity() {
        Intent intent = new Intent(this, G9223_EditEasyCheckinConfirmActivity.class);
        intent.putExtra("USER_DATA", this.easyCheckinUserData);
        startActivityForResult(intent, 1102);
    }

    @Override
    protected void setupRegisterButton(){
        ((TextView)findViewById(R.id.footer).findViewById(R.id.footer_title)).setText(R.string.update_btn_title);
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_02).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.footer).findViewById(R.id.fdr_btn_01)).setText(R.string.footer_button_not_now_register);
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the registration input screen, this path sets no result code before
                // finishing.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate, so the flag is already true while the base setup
        // runs.
        this.returnedFromConfirm = true;

        super.onCreate(savedInstanceState);

        findViewById(R.id.link_guide_view).setVisibility(View.VISIBLE);
        findViewById(R.id.link_guide_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address comes from a string resource and is opened through AppUtils,
                // passing the easy check-in header string alongside it.
                Uri uri = Uri.parse(v.getContext().getString(R.string.tos_false_positive_check_url));
                AppUtils.showBrowserDialogWithMessage(G9222_EditEasyCheckinActivity.this, uri, getString(R.string.header_easy_checkin));
            }
        });
    }

    @Override
    public void setContentView(int layoutResID ) {
        // Ignores layoutResID and always sets the edit layout; the keyboard-hiding listener is
        // attached to content2 in this layout.
        super.setContentView(R.layout.g9222_toyo_rental_app_edit_easy_checkin);

        // 端末のキーボードをしまう
        findViewById(R.id.content2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
}
