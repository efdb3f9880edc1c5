/*
 * Login screen: it validates the ID and password fields, shows a spinner and calls
 * LoginBusiness.login, then chains two requests through callbacks. customerHandler receives the
 * login response and requests the customer record for the login ID held in preferences.
 * linkingCallback applies that record and starts LinkingIdControlActivity under request 301. The
 * remaining links start account creation, ID login, help pages or a web view. A 301 result of
 * RESULT_OK with ControlLinkIdSucceeded closes this screen with RESULT_OK.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.api.CustomerApi;
import app.base.ResultForwardActivity;
import app.dialog.ProgressDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;

import org.json.JSONObject;

/**
 * ログイン画面
 */
public class G2910_LoginActivity extends ResultForwardActivity {

    /**
     * Stays null until the first login attempt; onDialogAction checks for that before dismissing
     * it.
     */
    private ProgressDialog spinnerDialog;
    private ItemListCellEdit idInput; // ID入力
    private ItemListCellEdit passwordInput; // パスワード入力


    /**
     * First step after login: the login response body is not read. It only triggers a customer
     * lookup, and that lookup uses the ID stored in preferences rather than the text typed into
     * idInput.
     */
    JsonResponseHandler customerHandler = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int statusCode, Object json) {
            handleJson(statusCode, (JSONObject) json);
        }

        @Override
        public void handleJson(int statusCode, JSONObject customerRes) {
            CustomerApi api = new CustomerApi();
            api.getCustomer(ToyoRentaPreference.getInstance(G2910_LoginActivity.this.getApplicationContext()).getLoginId(), linkingCallback);

        }

    };

    /**
     * Second step: receives the customer record and applies it through CustomerApi with this
     * activity's fragment manager. It then opens LinkingIdControlActivity in LeadLinkingOneId
     * mode, and that activity's result arrives in onActivityResult under 301.
     */
    JsonResponseHandler linkingCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int statusCode, Object json) {
            handleJson(statusCode, (JSONObject) json);
        }

        @Override
        public void handleJson(int statusCode, JSONObject jsonWrapper) {
            CustomerApi api = new CustomerApi();
            api.applyCustomerData(G2910_LoginActivity.this.getSupportFragmentManager(), jsonWrapper);
            // The intent is built from the application context, but startActivityForResult is
            // called on the activity, so the result is still delivered to this screen.
            Intent intent = LinkingIdControlActivity.createIntent(ToyoRentaApplication.getContext(), LinkingIdControlActivity.LinkingStartType.LeadLinkingOneId, true, 3);
            G2910_LoginActivity.this.startActivityForResult(intent, 301);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131623998);

        // 背景タップでInputMethodを閉じる
        findViewById(R.id.g2910_rlLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InputMethodを閉じる
                InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
                imManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });

        // タイトルバーを設定
        ((TextView) findViewById(R.id.vgTitle).findViewById(R.id.vg_title_lblTitle)).setText(2131952293);
        // INVISIBLE rather than GONE keeps the help button's space, so the title layout does not
        // shift.
        findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnHelp).setVisibility(View.INVISIBLE);
        findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both fields are bound here, before any listener can fire, because hasInputError and
        // login read them on click.
        idInput = findViewById(R.id.g2910_fragEmail);
        passwordInput = findViewById(R.id.g2910_fragPassword);
        // ユーザーIDとパスワードの入力箇所のタイプを設定する
        idInput.configure(ItemListCellEdit.InputType.All, 2131951780, true, false, 2131952283, 2131951780);
        // Same configuration as the ID field except for the Password input type and its own label
        // resource.
        passwordInput.configure(ItemListCellEdit.InputType.Password, 2131951780, true, false, 2131952284, 2131951780);

        ((TextView) findViewById(R.id.g2910_linkHelp).findViewById(R.id.lblTitle)).setText(2131952286);
        ((TextView) findViewById(R.id.g2910_linkLoginOpco).findViewById(R.id.lblTitle)).setText(2131952288);
        ((ImageView) findViewById(R.id.g2910_linkHelp).findViewById(R.id.imgIcon)).setImageResource(2131230929);
        ((TextView) findViewById(R.id.g2910_linkForgetPassword).findViewById(R.id.lblTitle)).setText(2131952289);
        ((ImageView) findViewById(R.id.g2910_linkForgetPassword).findViewById(R.id.imgIcon)).setImageResource(2131230929);

        // ユーザID、パスワードの新規登録ボタン
        findViewById(R.id.g2910_twobuttonleft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メンテナンス時間内かチェック
                if(DateRangeUtils.isNowBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                    // Inside the range given by the two AppUtils values, only a notice dialog is
                    // shown and registration does not start.
                    SingleButtonDialog dialog = new SingleButtonDialog();
                    dialog.message = getString(2131952598);
                    dialog.show(getSupportFragmentManager(), "Maintenance");
                } else {
                    // Outside that range, registration opens LinkingIdControlActivity in
                    // CreateOneId mode under request 301, sharing the result handling used for
                    // login and linking.
                    Intent intent = LinkingIdControlActivity.createIntent(
                            v.getContext(),
                            LinkingIdControlActivity.LinkingStartType.CreateOneId,
                            true,
                            0);
                    startActivityForResult(intent, 301);

                }
            }
        });

        // ログインボタン
        findViewById(R.id.g2910_btnLogin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 入力エラーをチェックする
                if (hasInputError()) {
                    // 入力エラーがある場合はダイアログで通知する（項目のエラー表示は入力エラーチェック中に実施）
                    SingleButtonDialog errorDialog = new SingleButtonDialog();
                    errorDialog.message = getString(2131952597);
                    errorDialog.show(getSupportFragmentManager(), "LoginInputInvalid");
                } else {
                    // ログイン処理
                    login(idInput.getInputText(), passwordInput.getInputText());
                }
            }
        });


        findViewById(R.id.g2910_linkHelp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The help address is a string resource with a fixed query parameter
                        // appended, opened through AppUtils.showBrowserDialog rather than a direct
                        // intent.
                        Uri uri = Uri.parse(view.getContext().getString(2131952955) + "?padid=ag270_reserve_ForgetLoginPass");
                        AppUtils.showBrowserDialog(G2910_LoginActivity.this, uri);

                    }
                }
        );

        // Logging in with an existing ID goes through launchLoginOneId and is also reported back
        // under request 301.
        findViewById(R.id.g2910_linkRefUser).setOnClickListener(this::launchLoginOneId);

        // ユーザーIDとパスワードのパスワードをお忘れの方
        findViewById(R.id.g2910_linkForgetPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The forgot-password address is a fixed host prefix joined to a path taken from
                // resources.
                Uri uri = Uri.parse("https://login.example" + getString(2131952990));
                AppUtils.showBrowserDialog(G2910_LoginActivity.this, uri);
            }
        });

        findViewById(R.id.g2910_linkLoginOpco).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G2950_ReserveWebView.class);
                // Request 302 has no case in onActivityResult, so nothing this web view returns
                // closes the login screen.
                startActivityForResult(intent, 302);
            }
        });

    }

    /**
     * 入力エラーをチェックする
     */
    private boolean hasInputError() {
        // Both fields are validated even when the first one fails, so each shows its own error
        // marker; a true from validate is counted as an error.
        boolean hasInputError = false;

        // ID入力
        if (idInput.validate(true)) {
            hasInputError = true;
        }
        // パスワード入力
        if (passwordInput.validate(true)) {
            hasInputError = true;
        }

        return hasInputError;
    }

    /**
     * ログインを実行する
     */
    private void login(String loginId, String password) {
        // スピナー表示
        spinnerDialog = ProgressDialog.newInstance("ログイン時スピナー表示");
        // The spinner is registered with linkingCallback, the second step of the chain, not with
        // customerHandler, which receives the login response.
        spinnerDialog.show(getSupportFragmentManager(), ProgressDialog.class.getName());
        linkingCallback.withProgressFragment(spinnerDialog);

        // ログイン実行
        LoginBusiness.login(loginId, password, this, customerHandler);
    }

    /**
     * ローディングスピナーを閉じる
     */
    @Override
    public void onDialogAction(DialogInterface dialogInterface, DialogFragment dialogFragment) {
        super.onDialogAction(dialogInterface, dialogFragment);
        // Any dialog action from a dialog of a different class closes the spinner. For example,
        // pressing the button of a SingleButtonDialog error message dismisses the spinner, while
        // an action from another ProgressDialog does not.
        if (spinnerDialog != null && spinnerDialog.getClass() != dialogFragment.getClass()) {
            Logger.debug("【ダイアログライフサイクル】スピナー非表示処理を行います。：dialogInterface=" + dialogInterface + ", dialogFragment=" + dialogFragment);
            spinnerDialog.dismiss();
        }
    }

    /**
     * 送信結果を処理する
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // キャンセル時は何もしない
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // 送信が成功した場合は自身を閉じる
        switch (requestCode) {
            // Account creation, ID login and lead linking all use request 301, so all three end
            // here.
            case 301:
                // OK時は閉じる

                if (resultCode == RESULT_OK && (LinkingIdControlActivity.ControlResult) data.getSerializableExtra("LINKING_ID_CONTROL_RESULT_TYPE") == LinkingIdControlActivity.ControlResult.ControlLinkIdSucceeded) {
                    // Passes RESULT_OK on to whichever activity started this login screen.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Target of the method reference set on g2910_linkRefUser; it starts LinkingIdControlActivity
     * in LoginOneId mode under request 301.
     */
    private void launchLoginOneId(View v) {
        Intent intent = LinkingIdControlActivity.createIntent(
                v.getContext(),
                LinkingIdControlActivity.LinkingStartType.LoginOneId,
                true, 0);
        startActivityForResult(intent, 301);
    }
}
