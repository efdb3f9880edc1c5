/*
 * Input screen of the easy registration flow, built on the G2931 input base. Its overrides open
 * the important-notice, agreement and confirm screens for a result, each carrying the current
 * easyCheckinUserData. The footer is rewired so the first button reads "not now" and the second is
 * hidden. Pressing "not now" shows a confirmation modal when the application's user data requires
 * easy check-in registration; otherwise it finishes with result 100. The modal's confirm button
 * logs out, clears the stored in-progress reservation data and finishes with result 100, while its
 * cancel button only hides the modal.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ApiErrorHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.json.JSONObject;

/**
 * 簡単登録　情報入力画面
 */

public class G9211_RegistrationEasyCheckinInputActivity extends G2931_RegistrationEasyCheckinInputActivity {

    @Override
    protected void startAgreementActivity(){
        Intent intent = new Intent(G9211_RegistrationEasyCheckinInputActivity.this, G9213_RegistrationEasyCheckinAgreementActivity.class);
        intent.putExtra("USER_DATA", this.easyCheckinUserData);
        // Uses request code 1101; the important and confirm screens use 1100 and 1102, so each
        // returning result can be told apart by its request code.
        startActivityForResult(intent, 1101);
    }

    @Override
    protected void startConfirmActivity() {
        Intent intent = new Intent(this, G9215_RegistrationEasyCheckinConfirmActivity.class);
        intent.putExtra("USER_DATA", this.easyCheckinUserData);
        startActivityForResult(intent, 1102);
    }

    @Override
    protected void startImportantActivity(){
        Intent intent = new Intent(G9211_RegistrationEasyCheckinInputActivity.this, G9212_RegistrationEasyCheckinImportantActivity.class);
        intent.putExtra("USER_DATA", this.easyCheckinUserData);
        startActivityForResult(intent, 1100);
    }

    @Override
    protected void setupRegisterButton(){
        // The modal is a view inside this layout, not a dialog, so it is shown and hidden by
        // toggling its visibility.
        View a = findViewById(R.id.modal_view);

        TextView titleView = a.findViewById(R.id.label_text);
        titleView.setText(R.string.msg_dialog_title);

        findViewById(R.id.footer).findViewById(R.id.fdr_btn_02).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.footer).findViewById(R.id.fdr_btn_01)).setText(R.string.footer_button_not_now_register);
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the user data from the application at click time, so the check reflects
                // the state when the button is pressed.
                if (((ToyoRentaApplication) getApplication()).getUserData().isMustRegEasyCheckin()) {
                    // 簡単登録が必須の場合は確認モーダルを表示
                    a.setVisibility(View.VISIBLE);
                } else {
                    setResult(100);
                    finish();
                }

            }
        });

        a.findViewById(R.id.sng_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ログアウト
                // ログアウトするがそのまま画面は進むように
                LoginBusiness.logout(G9211_RegistrationEasyCheckinInputActivity.this, new ApiErrorHandler(G9211_RegistrationEasyCheckinInputActivity.this) {
                    @Override
                    public void onResponse2(int statusCode, Object obj) {
                        handleResponse(statusCode, (JSONObject) obj);
                    }

                    public void handleResponse(int statusCode, JSONObject obj) {
                        // 作成中の予約データをクリア
                        ToyoRentaPreference.getInstance(G9211_RegistrationEasyCheckinInputActivity.this).setConfigValue(null, "makingReserveData");

                        G9211_RegistrationEasyCheckinInputActivity.this.setResult(100);
                        G9211_RegistrationEasyCheckinInputActivity.this.finish();
                    }
                });
            }
        });

        a.findViewById(R.id.cnl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.setVisibility(View.GONE);
            }
        });

    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID ) {
        // The layoutResID argument is ignored; this screen always sets its own layout, whatever ID
        // the caller passes.
        super.setContentView(R.layout.g9211_toyo_rental_app_registration_easy_checkin_input);

        // 端末のキーボードをしまう
        findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }
}
