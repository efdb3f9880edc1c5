/*
 * Runs the login screen. The user fills in two input cells, and onLoginClicked checks them before
 * login() calls LoginBusiness.login with loginCallback. That callback stores the credentials in
 * the application's UserData, requests customer data handled by errorCallback, and sets result
 * 10003; errorCallback then applies the customer data and finishes. The screen also opens the
 * forgot-password and Google login pages in a browser dialog and starts ID linking for request
 * 6010, which returns 10003 on success. Back presses are intercepted to show a panel whose confirm
 * wipes local session data and restarts the task at the reserve screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.api.CustomerApi;
import app.base.ResultForwardActivity;
import app.dialog.ProgressDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;

import org.json.JSONObject;

public class G9100_LoginActivity extends ResultForwardActivity {
    /**
     * Null until login() first runs, which is why onDialogAction checks for null.
     */
    private ProgressDialog progressDialog;

    /**
     * loginCallback reads these cells again when the response arrives, so it stores whatever they
     * hold then, not necessarily the values that were sent.
     */
    private ItemListCellEdit loginIdCell, passwordCell;

    /**
     * Registered as enabled in onCreate, so every back press, including the title bar's back via
     * goBack, lands here. It shows the view_error_alert_on_log_me_in panel instead of leaving the
     * activity.
     */
    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's window token hides the keyboard no matter which field has focus.
            inputMethodManager.hideSoftInputFromWindow(G9100_LoginActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            findViewById(R.id.view_error_alert_on_log_me_in).setVisibility(View.VISIBLE);
        }
    };

    /**
     * First stage of login; the response's code and body are not read.
     */
    JsonResponseHandler loginCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int responseCode, Object obj) {
            handleJson(responseCode, (JSONObject) obj);
        }

        @Override
        public void handleJson(int responseCode, JSONObject obj) {
            final UserData userData = ((ToyoRentaApplication) G9100_LoginActivity.this.getApplication()).getUserData();
            userData.loginId = loginIdCell.getInputText();
            userData.pass = passwordCell.getInputText();

            final ToyoRentaPreference pref = ToyoRentaPreference.getInstance(G9100_LoginActivity.this.getApplicationContext());
            CustomerApi customerApi = new CustomerApi();
            // The customer request uses the login id from the preference store rather than the
            // cell, and errorCallback handles its response.
            customerApi.getCustomer(pref.getLoginId(), errorCallback);

            // The result is set right after the customer request is sent, before its response; the
            // finish happens later in errorCallback.
            G9100_LoginActivity.this.setResult(10003);
        }
    };

    /**
     * Despite its name, this handler receives the getCustomer response. login() also hands it the
     * progress dialog through withProgressFragment.
     */
    JsonResponseHandler errorCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int responseCode, Object obj) {
            handleJson(responseCode, (JSONObject) obj);
        }

        @Override
        public void handleJson(int responseCode, JSONObject obj) {
            CustomerApi customerApi = new CustomerApi();
            customerApi.applyCustomerData(getSupportFragmentManager(), obj);
            G9100_LoginActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g9100_login_layout);
        G9100_LoginActivity activity = this;

        // A tap on the background content area dismisses the soft keyboard.
        findViewById(R.id.view_content).setOnClickListener(v -> { activity.hideKeyboard(v); });

        ((TextView)findViewById(R.id.view_title_bar).findViewById(R.id.text_title)).setText(R.string.title_login);
        ((TextView)findViewById(R.id.view_title_bar).findViewById(R.id.text_back)).setText(R.string.title_back);
        // INVISIBLE still keeps the forward view's space in the title bar layout.
        findViewById(R.id.view_title_bar).findViewById(R.id.text_forward).setVisibility(View.INVISIBLE);

        // Going through the dispatcher makes the title back button behave exactly like the system
        // back.
        findViewById(R.id.view_title_bar).findViewById(R.id.text_back).setOnClickListener(v -> { activity.goBack(v); });

        loginIdCell = (ItemListCellEdit)findViewById(R.id.view_login_id);
        passwordCell = (ItemListCellEdit)findViewById(R.id.view_password);

        loginIdCell.configure(ItemListCellEdit.InputType.All, -1, true, false, R.string.caption_login_info_full_name, -1);
        passwordCell.configure(ItemListCellEdit.InputType.Password, -1, true, false, R.string.caption_login_info_password, -1);

         ((TextView)findViewById(R.id.view_scan_qr_code).findViewById(R.id.item_list_cell_text)).setText(R.string.g9100_label_qr_code_scan);
         ((ImageView)findViewById(R.id.view_scan_qr_code).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);

         ((TextView)findViewById(R.id.view_error_alert).findViewById(R.id.text_alert_message)).setGravity(Gravity.CENTER);
         ((TextView)findViewById(R.id.view_error_alert).findViewById(R.id.text_alert_message)).setText(R.string.error_invalid_credential);
         // The invalid-credential banner is visible from the start; in this class only its close
         // icon hides it (hideErrorBanner).
         findViewById(R.id.view_error_alert).setVisibility(View.VISIBLE);

         ((TextView)findViewById(R.id.view_error_alert_on_log_me_in).findViewById(R.id.text_alert_message)).setGravity(Gravity.CENTER);
         ((TextView)findViewById(R.id.view_error_alert_on_log_me_in).findViewById(R.id.text_alert_message)).setText(R.string.caption_unauthorized_token_error);

         findViewById(R.id.view_error_alert).findViewById(R.id.image_alert_close).setOnClickListener(v -> { activity.hideErrorBanner(v); });

         // The QR-code row opens the forgot-password web page.
         findViewById(R.id.view_scan_qr_code).setOnClickListener(v -> { activity.openForgotPasswordPage(v); });

         ((TextView)findViewById(R.id.view_google_cell).findViewById(R.id.item_list_cell_text)).setText(R.string.caption_google_login);
         ((ImageView)findViewById(R.id.view_google_cell).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);

         findViewById(R.id.view_log_me_in).setOnClickListener(v -> { activity.onLoginClicked(v); });

         findViewById(R.id.view_google_cell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed host plus a path taken from a string resource.
                Uri uri = Uri.parse("https://id.carhire.example" + getString(R.string.url_google_login));
                AppUtils.showBrowserDialog(G9100_LoginActivity.this, uri);
            }
        });

         findViewById(R.id.view_error_alert_on_log_me_in).findViewById(R.id.button_return_confirm).setOnClickListener(v -> { activity.goToReserve(v); });

         findViewById(R.id.view_error_alert_on_log_me_in).findViewById(R.id.button_return_cancel).setOnClickListener(v -> { activity.hideErrorPanel(v); });

         findViewById(R.id.view_linking_id_control).setOnClickListener(v -> { activity.startLinkingIdControl(v); });

        // Passing this activity as LifecycleOwner ties the callback to the activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void goBack(View view) {
        // This reaches backPressedCallback, so it shows the panel rather than closing the screen.
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void hideErrorBanner(View view) {
        findViewById(R.id.view_error_alert).setVisibility(View.GONE);
    }

    private void openForgotPasswordPage(View view) {
        Uri uri = Uri.parse(view.getContext().getString(R.string.url_forgot_password) + "?padid=ag270_login_ForgetLoginPass");
        AppUtils.showBrowserDialog(G9100_LoginActivity.this, uri);
    }

    private void onLoginClicked(View view) {
        // Empty fields are rejected before validation and before any network call; for example, id
        // "abc" with an empty password shows the dialog.
        if (loginIdCell.getInputText().length() == 0 || passwordCell.getInputText().length() == 0) {
            showLoginInputInvalidDialog();
        } else {
            // A true result from validateInputs is treated as invalid input here.
            if (validateInputs(false)) {
                showLoginInputInvalidDialog();
            } else {
                login();
            }
        }
    }

    private void goToReserve(View view) {
        // The session is wiped before the reserve screen starts, so that screen begins with no
        // user, notifications, or local reservations.
        clearSessionData();
        Intent intent = new Intent(this, G2000_ReserveActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so the
        // reserve screen becomes its only root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    private void hideErrorPanel(View view) {
        findViewById(R.id.view_error_alert_on_log_me_in).setVisibility(View.GONE);
    }

    private void startLinkingIdControl(View view) {
        Intent intent = LinkingIdControlActivity.createIntent(G9100_LoginActivity.this, LinkingIdControlActivity.LinkingStartType.LoginOneIdWithAuthError, false, 0);
        // 6010 must match the case in onActivityResult.
        startActivityForResult(intent, 6010);
    }

    private void login() {
        String loginId = loginIdCell.getInputText();
        String pass = passwordCell.getInputText();
        // The spinner is shown before the request starts; onDialogAction dismisses it when a
        // different dialog reports an action.
        progressDialog = ProgressDialog.newInstance("ログイン時スピナー表示");
        progressDialog.show(getSupportFragmentManager(), ProgressDialog.class.getName());
        this.errorCallback.withProgressFragment(progressDialog);

        LoginBusiness.login(loginId, pass, this, loginCallback);
    }

    /**
     * Steps run in order: application session, scheduled notifications, local reservations,
     * recorded device data, a notice fetch, and finally the in-progress reservation stored in
     * preferences.
     */
    private void clearSessionData() {
        // セッション情報をクリア
        ((ToyoRentaApplication)getApplication()).clearUserSession();
        // 全ての通知を削除する
        ReserveNotificationScheduler.cancelAllNotifications();
        // 端末ローカルの予約情報を全削除する
        ReserveDataQuery.deleteAll();

        // 記録系情報の破棄
        DeviceHelper.deleteAll();
        DeviceHelper.fetchNotices(this, false, null);
        // 作成中の予約データをクリア
        ToyoRentaApplication.getPreference().setConfigValue(null, "makingReserveData");
    }

    private boolean validateInputs(boolean isSetErrorMessage) {
        // Both cells are always validated, with no short-circuit; the result is true if either
        // returns true. For example, false for the id and true for the password gives true.
        boolean result = false;
        if (loginIdCell.validate(isSetErrorMessage)) {
            result = true;
        }
        if (passwordCell.validate(isSetErrorMessage)) {
            result = true;
        }
        return result;
    }

    private void showLoginInputInvalidDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = getString(R.string.error_g9100_login_input_invalid_text);
        dialog.show(getSupportFragmentManager(), "LoginInputInvalid");
    }

    @Override
    public void onDialogAction(DialogInterface dialogInterface, androidx.fragment.app.DialogFragment dialogFragment) {
        super.onDialogAction(dialogInterface, dialogFragment);

        // スピナー以外のダイアログのとき
        if(progressDialog != null && progressDialog.getClass() != dialogFragment.getClass()) {
            Logger.debug("【ダイアログライフサイクル】スピナー非表示処理を行います。：dialogInterface="+ dialogInterface +", dialogFragment="+dialogFragment);
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6010:
                // The extra key must match the one LinkingIdControlActivity writes. If it is
                // absent, the value is null, the comparison fails, and nothing happens.
                LinkingIdControlActivity.ControlResult controlResult = (LinkingIdControlActivity.ControlResult)data.getSerializableExtra("LINKING_ID_CONTROL_RESULT_TYPE");

                if (controlResult == LinkingIdControlActivity.ControlResult.ControlLinkIdSucceeded) {
                    // 成功時
                    setResult(10003);
                    finish();
                }
                break;
        }
    }
}
