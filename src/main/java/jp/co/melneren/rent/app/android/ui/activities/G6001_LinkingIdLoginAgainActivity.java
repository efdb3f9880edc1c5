/*
 * Prompts a re-login before linking: the user can log in with One ID, cancel, or delete the
 * account. A successful authorization under 6001 goes straight to the linking web screen under
 * 6003 as a normal One ID login. Link success, cancel after logout and completed deletion all
 * finish with RESULT_OK and no data. The back key and header back are disabled.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.JsonResponseHandler;

import app.base.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import java.io.Serializable;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;

import org.json.JSONObject;

/**
 * ID紐づけのための再ログイン案内画面
 */

public class G6001_LinkingIdLoginAgainActivity extends BaseActivity {

    private OnBackPressedCallback backPressedCallback;

    public G6001_LinkingIdLoginAgainActivity() {
        // This enabled, empty callback is registered at the end of onCreate and swallows the back
        // key.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 戻るボタンは無効
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g6001_linking_id_login_again_layout);

        // 共通ヘッダーを設定
        ((TextView) findViewById(R.id.header).findViewById(R.id.header_title)).setText(R.string.header_title_g6001_linking_id_login_again);
        findViewById(R.id.header).findViewById(R.id.header_menu).setVisibility(View.INVISIBLE);
        // The header back button is hidden too, so the buttons below are the only ways out.
        findViewById(R.id.header).findViewById(R.id.header_back).setVisibility(View.INVISIBLE);

        TextView deleteAccountText = findViewById(R.id.g6001_delete_account).findViewById(R.id.user_label);
        deleteAccountText.setText(R.string.g6000_delete_account);

        findViewById(R.id.g6001_one_id_login_button).setOnClickListener(this::startLogin);
        findViewById(R.id.g6001_cancel).setOnClickListener(this::cancelLinking);
        findViewById(R.id.g6001_delete_account).setOnClickListener(this::openDeleteAccount);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    private void startLogin(View view) {
        Intent intent = G6010_LinkingIdOneIdAuthorizationActivity.createIntent(this, G6010_LinkingIdOneIdAuthorizationActivity.OneIdRequestType.Login);
        // Code 6001 here always means the login flow, because this screen offers no create option.
        startActivityForResult(intent, 6001);
    }

    private void cancelLinking(View view) {
        finishWithCancel();
    }

    private void openDeleteAccount(View view) {
        Intent intent = new Intent(this, G9800_GoodbyeWebView.class);
        // onActivityResult checks this result under 9800 for a completed deletion.
        startActivityForResult(intent, 9800);
    }

    /**
     * The screen finishes only when the logout response arrives. Its RESULT_OK without an intent
     * is the same as after a successful link, so the caller cannot tell the two apart from the
     * result alone.
     */
    private void finishWithCancel() {
        // ログアウト後に結果を返して終了する
        LoginBusiness.logout(this, new JsonResponseHandler(this) {
            public void handleJson(int statusCode, JSONObject json) {
                G6001_LinkingIdLoginAgainActivity.this.setResult(Activity.RESULT_OK);
                G6001_LinkingIdLoginAgainActivity.this.finish();
            }
        });
    }

    private void handleAuthResult(Intent intent) {
        Serializable s = intent.getSerializableExtra("G6010_AUTH_RESULT_TYPE");
        // A missing result type becomes null and is handled as a cancel.
        G6010_LinkingIdOneIdAuthorizationActivity.AuthOneIdResult result = s != null ? (G6010_LinkingIdOneIdAuthorizationActivity.AuthOneIdResult) s : null;

        if (result == null) {
            // 結果がない場合はキャンセル扱いで終了
            finishWithCancel();
            return;
        }

        switch (result) {
            case AuthOneIdSucceed:
                // G6020へ
                String code = intent.getStringExtra("G6010_CODE");
                String codeVerifier = intent.getStringExtra("G6010_CODE_VERIFIER");
                // The registration type is always OneIdLoggedInForNormal here, whereas the lead
                // screen derives it from the login id, start type and screen type.
                Intent I6000 = G6020_LinkingIdWebActivity.createIntent(
                        this,
                        G6020_LinkingIdWebActivity.RegistrationType.OneIdLoggedInForNormal,
                        code,
                        codeVerifier);

                startActivityForResult(
                        I6000,
                        6003);
                break;
            default:
                // 他の場合はこの画面では処理しない
                break;
        }
    }

    private void handleLinkIdResult(Intent intent) {
        Serializable s = intent.getSerializableExtra("G6020_LINK_ID_RESULT_TYPE");
        G6020_LinkingIdWebActivity.LinkIdResult result = s != null ? (G6020_LinkingIdWebActivity.LinkIdResult) s : null;

        if (result == null) {
            // 結果がない場合はキャンセル扱いで終了
            finishWithCancel();
            return;
        }

        switch (result) {
            case LinkIdSucceed:
                // No extras are returned, so the linking screen's result data is not passed on.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                // 他の場合はこの画面では処理しない
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled child keeps this screen open for another choice.
        if (resultCode == Activity.RESULT_CANCELED) {
            // キャンセル時は何もしない
            return;
        }

        switch (requestCode) {
            case 6001:
                handleAuthResult(data);
                break;
            case 6003:
                handleLinkIdResult(data);
                break;
            // Only a completed deletion finishes this screen; otherwise the user stays here.
            case 9800:
                // 退会後の復帰の場合
                if (data.getBooleanExtra("INTENT_EXTRA_COMPLETED_DELETE_ACCOUNT", false)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
        }
    }
}
