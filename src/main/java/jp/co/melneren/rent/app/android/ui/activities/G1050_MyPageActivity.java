/*
 * The logged-out my page screen: it offers ID/password login, OneID login or creation, and links
 * to other screens, and it sends a logged-in user on to G1000_MyPageActivity. A login runs as a
 * chain: the login button validates the fields and calls startLogin, and LoginBusiness.login
 * reports to loginCallback. That callback fetches the customer through CustomerApi into
 * linkingCallback, which opens LinkingIdControlActivity with request code 6000. onActivityResult
 * sends each returning request code to proceedAfterLinking or another screen. The shared
 * linkingCompleted flag stops onResume from redirecting while the post-login flow is still
 * choosing where to go.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.JsonResponseHandler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.api.CustomerApi;
import app.base.BaseActivity;
import app.dialog.ProgressDialog;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;

import org.json.JSONObject;

/**
 * マイページ（ログアウト状態）
 */
public class G1050_MyPageActivity extends BaseActivity {

    /**
     * Holds every icon that addImageView appends to the title bar; it is only added to here.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    /**
     * Set true when a linking flow (request 6000, or 6010 for a new member) returns and
     * proceedAfterLinking runs, and reset by the 9210 return; while it is true, onResume does not
     * redirect a logged-in user to G1000.
     */
    private boolean linkingCompleted;

    /**
     * Null until the first login attempt; startLogin replaces it with each new spinner, and
     * onDialogAction dismisses it.
     */
    private ProgressDialog loginProgressDialog;

    /**
     * ログインID入力
     */
    private ItemListCellEdit loginIdField;

    /**
     * パスワード入力
     */
    private ItemListCellEdit passwordField;
    /**
     * ログインイベントのコールバック
     */
    JsonResponseHandler loginCallback = new JsonResponseHandler(this) {
        // Casts the raw response to JSONObject and delegates, so a response of any other type
        // fails with a ClassCastException.
        @Override
        public void onResponse2(int statusCode,
                Object responseJson) {
            handleJson(statusCode, (JSONObject) responseJson);
        }

        @Override
        public void handleJson(int statusCode,
                               JSONObject responseJson) {
            // Stores the typed ID and password in the application-wide UserData, then requests the
            // customer record with the login ID read from ToyoRentaPreference rather than from the
            // input field.
            UserData userData = ((ToyoRentaApplication) G1050_MyPageActivity.this.getApplication()).getUserData();
            userData.loginId = loginIdField.getInputText();
            userData.pass = passwordField.getInputText();
            ToyoRentaPreference pref = ToyoRentaPreference.getInstance(G1050_MyPageActivity.this.getApplicationContext());
            CustomerApi api = new CustomerApi();

            api.getCustomer(pref.getLoginId(), linkingCallback);

            // Marks this activity's result as 10001, the same code that case 205 treats as a
            // completed login.
            G1050_MyPageActivity.this.setResult(10001);
        }
    };

    /**
     * ログイン後の顧客情報取得のコールバック
     */
    JsonResponseHandler linkingCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int statusCode,
                Object responseJson) {
            handleJson(statusCode, (JSONObject) responseJson);
        }

        @Override
        public void handleJson(int statusCode,
                               JSONObject responseJson) {
            // Applies the fetched customer data first, then starts the lead-linking flow; its
            // return arrives in onActivityResult as request code 6000.
            new CustomerApi().applyCustomerData(G1050_MyPageActivity.this.getSupportFragmentManager(), responseJson);
            Intent intent = LinkingIdControlActivity
                    .createIntent(ToyoRentaApplication.getContext(),
                            LinkingIdControlActivity.LinkingStartType.LeadLinkingOneId, false, 2);
            // 指定したリクエストコードで[LinkingIdControlActivity]に遷移する
            G1050_MyPageActivity.this.startActivityForResult(intent, 6000);
        }
    };

    /**
     * Checks three outcomes in order: mandatory easy check-in registration wins, then the optional
     * registration bar, and only when neither applies does it move to G1000 and finish this
     * screen.
     */
    private void proceedAfterLinking() {
        UserData userData = ((ToyoRentaApplication) getApplication()).getUserData();
        if (userData.isMustRegEasyCheckin()) {
            startEasyCheckinRegistration(getApplicationContext());
            return;
        }
        if (userData.needEasyCheckIn()) {
            findViewById(R.id.goldRegisterBar).setVisibility(View.VISIBLE);
            return;
        }
        Intent intent = new Intent(G1050_MyPageActivity.this, G1000_MyPageActivity.class);
        startActivity(intent);
            finish();
    }

    /**
     * Request code 9210 sends the return to the matching case in onActivityResult, which clears
     * linkingCompleted.
     */
    private void startEasyCheckinRegistration(Context context) {
        Intent intent = new Intent(context, G9210_RegistrationEasyCheckinActivity.class);
        startActivityForResult(intent, 9210);
    }

    /**
     * 入力エラーがある場合にtrueを返す
     */
    private boolean validateLoginInputs(boolean showImmediate) {
        // Both fields are validated before the results are combined, so each field can show its
        // own error; for example, a bad ID with a good password still returns true.
        boolean idError = loginIdField.validate(showImmediate);
        boolean passwordError = passwordField.validate(showImmediate);

        if (passwordError) {
            return true;
        }
        return idError;
    }

    private void startLogin() {
        String id = loginIdField.getInputText();
        String password = passwordField.getInputText();
        // The spinner is attached to linkingCallback, not loginCallback, so it belongs to the
        // customer fetch that follows a successful login.
        loginProgressDialog = ProgressDialog.newInstance("ログイン時スピナー表示");
        loginProgressDialog.show(getSupportFragmentManager(), ProgressDialog.class.getName());
        linkingCallback.withProgressFragment(loginProgressDialog);
        LoginBusiness.login(id, password, this, loginCallback);
    }

    /**
     * Appends one warning-triangle icon to the title bar's llImg container and records it; each
     * call adds another icon.
     */
    private void addImageView() {
        View titleBar = findViewById(R.id.titleBar);
        ViewGroup linearLayoutImg = (LinearLayout) titleBar.findViewById(R.id.llImg);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.red_exclamation_triangle_24dp);
        imageViews.add(imageView);
        linearLayoutImg.addView(imageView);
    }

    /**
     * The same message covers both empty fields and fields that fail validation.
     */
    private void showInvalidInputDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = getString(R.string.msg_login_id_password_empty);
        dialog.show(getSupportFragmentManager(), "LoginInputInvalid");
    }

    /**
     * Dismisses the login spinner when an action comes from a dialog whose class differs from the
     * spinner's, such as a SingleButtonDialog error, so a spinner does not stay over an error
     * message.
     */
    @Override
    public void onDialogAction(DialogInterface dialog, DialogFragment dialogFragment) {
        super.onDialogAction(dialog, dialogFragment);

        // ダイアログライフサイクル
        if ((loginProgressDialog != null) && (loginProgressDialog.getClass() != dialogFragment.getClass())) {
            Logger.debug("【ダイアログライフサイクル】スピナー非表示処理を行います。：dialogInterface=" + dialog + ", dialogFragment=" + dialogFragment);
            loginProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 9210 is easy check-in registration, 6000 is the lead linking after login,
        // 6010 is OneID login or creation, and 205 is the menu.
        switch (requestCode) {

            case 9210:
                // イージーチェックイン登録から戻った場合
                linkingCompleted = false;
                break;
            case 6000:
                // ログイン後の連携画面から戻った場合
                if (((ToyoRentaApplication) getApplication()).hasLoginId()) {
                    linkingCompleted = true;
                    proceedAfterLinking();
                }
                break;
            case 6010:
                // ワンID連携画面から戻った場合
                LinkingIdControlActivity.ControlResult linkingIdResultData = (data == null) ? null
                        : (LinkingIdControlActivity.ControlResult) data.getSerializableExtra("LINKING_ID_CONTROL_RESULT_TYPE");
                if (linkingIdResultData ==
                        LinkingIdControlActivity.ControlResult.ControlLinkIdSucceeded) {

                    boolean isNewMember = data.getBooleanExtra(LinkingIdControlActivity.resultIsNewMemberKey, false);

                    // Only a new member continues here; an existing member who linked leaves
                    // linkingCompleted false, so onResume redirects to G1000 once a login ID
                    // exists.
                    if (isNewMember) {
                        linkingCompleted = true;
                        proceedAfterLinking();
                    }
                }
                break;
            case 205:
                // メニューから戻った場合

                // 結果がログイン完了
                if ((resultCode == 10001) || (resultCode == 10002)) {
                    Intent intent = new Intent();
                    intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        skipFinishOnResult = true;

        setContentView(R.layout.activity_g1050_my_page);

        // The callout appears only while the first-visit preference is set; closing it clears the
        // preference, so it does not show again.
        if (ToyoRentaApplication.getPreference().isFirstG1050()) {
            ((TextView) findViewById(R.id.callout)
                    .findViewById(R.id.calloutMessage))
                    .setText(R.string.g1050_callout_message);
            (findViewById(R.id.callout)
                    .findViewById(R.id.close))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToyoRentaApplication.getPreference().setFirstG1050(false);
                            findViewById(R.id.callout).setVisibility(View.GONE);
                        }
                    });
            findViewById(R.id.callout).setVisibility(View.VISIBLE);
        }


        // The menu opens with request code 205 so that a login made from the menu is caught in
        // onActivityResult.
        findViewById(R.id.openmenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9000_MenuActivity.class);
                startActivityForResult(intent, 205);
            }
        });

        setupBottomMenu();
        View peHoshuken = findViewById(R.id.menu_pehoshuken);
        ((TextView) peHoshuken.findViewById(R.id.title)).setText(R.string.pe_hoshuken);
        ((ImageView) peHoshuken.findViewById(R.id.icon)).setImageResource(R.drawable.menu_pehoshuken);

        ((TextView) findViewById(R.id.reservecheck).findViewById(R.id.title)).setText(R.string.verify_myreserve);
        ((TextView) findViewById(R.id.pushsettings).findViewById(R.id.title)).setText(R.string.g1050_push_settings);
        ((TextView) findViewById(R.id.reservecondsettings).findViewById(R.id.title)).setText(R.string.g1050_reserve_condition_settings);

        loginIdField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        // The login ID accepts any input and the password uses password input, each with its own
        // length message resource.
        loginIdField.configure(ItemListCellEdit.InputType.All,
                -1, true, false,
                R.string.msg_text_11_length, -1);
        passwordField.configure(ItemListCellEdit.InputType.Password,
                -1, true, false,
                R.string.msg_text_14_length, -1);
        // ID・パスワードを忘れた場合
        ((TextView) findViewById(R.id.loginIdPasswordForgot).findViewById(R.id.title)).setText(R.string.login_id_password_forgot);
        ((ImageView) findViewById(R.id.loginIdPasswordForgot).findViewById(R.id.icon)).setImageResource(R.drawable.menu_pehoshuken);

        // イージーチェックイン登録の案内
        ((TextView) findViewById(R.id.goldRegisterBar).findViewById(R.id.colorTitle)).setText(R.string.goodness_to_know);
        ((TextView) findViewById(R.id.goldRegisterBar).findViewById(R.id.calloutMessage)).setText(R.string.easy_check_in_message);
        ((TextView) findViewById(R.id.goldRegisterBar).findViewById(R.id.linkSign)).setText(R.string.register_easy_check_in);
        ((TextView) findViewById(R.id.goldRegisterBar).findViewById(R.id.btnSkip)).setText(R.string.skip_easy_check_in);
        // Registering from the bar uses the same path as mandatory registration, so both returns
        // arrive as request code 9210.
        findViewById(R.id.goldRegisterBar).findViewById(R.id.linkSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEasyCheckinRegistration(v.getContext());
            }
        });
        // Skipping registration goes straight to the logged-in my page and closes this screen.
        findViewById(R.id.goldRegisterBar).findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G1000_MyPageActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.menu_pehoshuken).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address is the fixed host followed by the path from the url_pehoshuken
                // string resource.
                Uri uri = Uri.parse("https://account.example" + getString(R.string.url_pehoshuken));
                AppUtils.showBrowserDialog(G1050_MyPageActivity.this, uri);
            }
        });

        findViewById(R.id.loginIdPasswordForgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tracking query parameter is appended to the URL from the string resource.
                Uri uri = Uri.parse(view.getContext().getString(R.string.url_id_pass_forgot) + "?padid=ag270_login_ForgetLoginPass");
                AppUtils.showBrowserDialog(G1050_MyPageActivity.this, uri);
            }
        });

        findViewById(R.id.new_user_create).setOnClickListener(e -> {
            // Between the times returned by AppUtils.getToday0429 and getToday0601, account
            // creation is blocked and only the maintenance dialog is shown.
            if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                // メンテナンス時間中
                SingleButtonDialog dialog = new SingleButtonDialog();
                dialog.message = getString(R.string.msg_maintenance_000);
                dialog.show(getSupportFragmentManager(), "Maintenance");
            } else {
                // Account creation uses request code 6010, so its return is handled the same way
                // as a OneID login.
                Intent intent = LinkingIdControlActivity
                    .createIntent(ToyoRentaApplication.getContext(),
                        LinkingIdControlActivity.LinkingStartType.CreateOneId, false, 0);
                // 指定したリクエストコードで[LinkingIdControlActivity]に遷移する
                startActivityForResult(intent, 6010);
            }
        });

        findViewById(R.id.loginActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields are caught before validation runs, and both failures show the same
                // dialog; startLogin runs only when both fields are filled and valid.
                if ((loginIdField.getInputText().length() == 0) || (passwordField.getInputText().length() == 0)) {
                    showInvalidInputDialog();
                } else {
                    if (validateLoginInputs(false)) {
                        showInvalidInputDialog();
                    } else {
                        startLogin();
                    }
                }
            }
        });
        findViewById(R.id.one_id_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ワンIDログイン画面に遷移
                Intent intent = LinkingIdControlActivity
                        .createIntent(ToyoRentaApplication.getContext(),
                                LinkingIdControlActivity.LinkingStartType.LoginOneId, false, 0);
                // 指定したリクエストコードで[LinkingIdControlActivity]に遷移する
                startActivityForResult(intent, 6010);


            }
        });
        findViewById(R.id.reservecheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), G1100_ReserveCheckActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.pushsettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), G9300_PushSettingActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.reservecondsettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), G9340_ReserveConditionSettingsActivity.class);
                startActivity(intent);
            }
        });

        // 少し遅らせてアイコンを追加する
        (new Handler(Looper.getMainLooper()))
                .postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     addImageView();
                                 }
                             }
                        , 100L
                );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ログイン済みで連携処理中でなければG1000へ遷移する
        if (((ToyoRentaApplication) getApplication()).hasLoginId() && !linkingCompleted) {
            Intent intent = new Intent(G1050_MyPageActivity.this, G1000_MyPageActivity.class);
            startActivity(intent);
            finish();
            return;
        }
    }
}
