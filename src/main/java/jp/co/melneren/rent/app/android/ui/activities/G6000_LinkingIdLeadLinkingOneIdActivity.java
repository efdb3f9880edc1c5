/*
 * Guides a signed-in member toward linking a One ID. onCreate chooses texts by the screen type
 * from the intent, fills the profile rows and loads the mile balance asynchronously. The login and
 * create buttons launch the authorization screen under codes 6001 and 6002; on success,
 * onActivityResult records which flow ran and startLinkWebActivity opens the linking web screen
 * under 6003. Each finish in this class returns RESULT_OK with a LinkOneIdResult under
 * SELECT_TYPE_EXTRA, and the back key is disabled, so leaving goes through these buttons and
 * results.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.api.MileApi;

import app.net.JsonResponseHandler;
import app.net.ApiErrorHandler;

import app.base.BaseActivity;

import app.dialog.ApiErrorDialog;
import app.dialog.TwoButtonDialog;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import java.io.Serializable;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONObject;

/**
 * One IDひもづけ前のご案内画面
 */
public class G6000_LinkingIdLeadLinkingOneIdActivity extends BaseActivity {

    /**
     * This is the extra key under which the chosen LinkOneIdResult is returned to the caller.
     */
    public static String SELECT_TYPE_EXTRA = "G6000_SELECT_TYPE";

    /**
     * This is the Bundle key for the int screen type written by createIntent; onCreate handles 1,
     * 2 and 3 and cancels on 0.
     */
    private static final String BUNDLE_KEY_SCREEN_TYPE = "BUNDLE_KEY_SCREEN_TYPE";

    /**
     * This class returns LinkOneIdCanceled for cancel and for completed deletion, and
     * ResultFor6020 after a successful link.
     */
    public enum LinkOneIdResult {
        LinkExistingOneIdSelected,
        LinkNewOneIdSelected,
        LinkOneIdCanceled,
        ResultFor6020
    }

    // 画面種別モード
    private int screenType;
    /**
     * This records which flow started authorization. It is set in onActivityResult before
     * handleAuthResult, and startLinkWebActivity switches on it, so it must be non-null by then.
     */
    private LinkingIdControlActivity.LinkingStartType linkingType;

    private OnBackPressedCallback backPressedCallback;

    public G6000_LinkingIdLeadLinkingOneIdActivity() {
        // The callback is enabled from construction with an empty handler, so once it is
        // registered in onCreate the back key does nothing.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 戻るボタンは無効
            }
        };
    }

    /**
     * Create intent
     *
     * @param context context
     * @param type    screen type
     * @return intent
     */
    public static Intent createIntent(@NonNull Context context, final int type) {
        Intent intent = new Intent(context, G6000_LinkingIdLeadLinkingOneIdActivity.class);
        final Bundle b = new Bundle();
        b.putInt(BUNDLE_KEY_SCREEN_TYPE, type);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g6000_linking_id_lead_linking_one_id_layout);

        // 画面種別を取得し、未指定の場合はキャンセル扱いで終了
        Bundle bundle = getIntent().getExtras();
        // Type 0 starts an asynchronous logout-and-cancel, but onCreate keeps running and builds
        // the screen until the logout response finishes it. With no extras at all, screenType
        // stays 0 and no cancel happens.
        if (bundle != null) {
            screenType = bundle.getInt(BUNDLE_KEY_SCREEN_TYPE);
            if (screenType == 0) {
                finishWithCancel();
            }
        }

        // 共通ヘッダーを設定
        ((TextView) findViewById(R.id.header).findViewById(R.id.header_title)).setText(R.string.header_title_g6000_linking_id_lead_linking_one_id);


        TextView connectExistingOneIdButton = findViewById(R.id.connect_existing_one_id_button);
        final TextView createOneIdButton = findViewById(R.id.create_one_id_button);
        TextView cancelButton = findViewById(R.id.g6000_cancel);

        // 表示上の文言設定など
        TextView g6000Title = findViewById(R.id.g6000_title);
        TextView g6000Lead = findViewById(R.id.g6000_lead);
        LinearLayout userInfoTitle = findViewById(R.id.change_login_id_layout);

        // Each type swaps the title, lead and button texts. Types 1 and 2 also show the user info
        // block and, further down, the change-login-id and delete-account rows. Any other value
        // keeps the layout's default texts.
        if (screenType == 1) {
            // One IDによる連携が未実施のレンタカー会員向けの内容
            g6000Title.setText(R.string.g6000_title_for_not_has_oneid_rentid);
            TextView g6070Title = findViewById(R.id.g6070_title);
            g6070Title.setVisibility(View.VISIBLE);
            userInfoTitle.setVisibility(View.VISIBLE);
        } else if(screenType == 2) {
            // One IDによる連携が未実施のレンタカー会員ではない新規アカウントユーザー向けの文言
            g6000Title.setText(R.string.g6000_title_for_not_has_oneid_not_has_rentid);
            g6000Lead.setText(R.string.g6000_lead_for_not_has_oneid_not_has_rentid);
            g6000Lead.setVisibility(View.VISIBLE);
            userInfoTitle.setVisibility(View.VISIBLE);
            TextView changeLoginIdTitle = findViewById(R.id.changeLoginIdTitle);
            changeLoginIdTitle.setVisibility(View.VISIBLE);
            connectExistingOneIdButton.setText(R.string.g6010_login_one_id);
            createOneIdButton.setText(R.string.g6010_create_one_id);
            LinearLayout g6000HasOneIdLayout = findViewById(R.id.g6000_has_one_id_block);
            g6000HasOneIdLayout.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.white));
        }  else if(screenType == 3) {
            // 予約時のエラーでOneIDログイン済みのレンタカー会員様向け 且つ 紐づけが出来ていない方
            g6000Title.setText(R.string.g6000_title_for_only_onrcp_rental_reservation_customer);
            g6000Lead.setText(R.string.g6000_lead_for_only_onrcp_rental_reservation_customer);
            g6000Lead.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.g6000_cancel_for_reservation);
        }


        // ユーザ情報
        ((TextView) findViewById(R.id.user_label_login_id).findViewById(R.id.user_label)).setText(R.string.g6000_user_label_login_id);
        ((TextView) findViewById(R.id.user_label_kanji_name).findViewById(R.id.user_label)).setText(R.string.g6000_user_label_kanji_name);
        ((TextView) findViewById(R.id.user_label_kana_name).findViewById(R.id.user_label)).setText(R.string.g6000_user_label_kana_name);
        ((TextView) findViewById(R.id.user_label_member_type).findViewById(R.id.user_label)).setText(R.string.g6000_user_label_member_type);
        ((TextView) findViewById(R.id.user_label_mile_account).findViewById(R.id.user_label)).setText(R.string.g6000_user_label_mile_account);
        ((TextView) findViewById(R.id.user_label_email).findViewById(R.id.user_label)).setText(R.string.g6000_user_label_email);

        // The profile rows read cached user data from the application and the login id from
        // preferences. userName1 goes in the kanji row, userName2 in the kana row, and
        // isGoldMember picks the gold or normal label.
        UserData userData = ((ToyoRentaApplication) getApplication()).getUserData();
        ToyoRentaPreference preference = ToyoRentaPreference.getInstance(getApplicationContext());
        String loginId = preference.getLoginId();
        ((TextView) findViewById(R.id.user_label_login_id).findViewById(R.id.user_value)).setText(loginId);
        ((TextView) findViewById(R.id.user_label_kanji_name).findViewById(R.id.user_value)).setText(userData.userName1);
        ((TextView) findViewById(R.id.user_label_kana_name).findViewById(R.id.user_value)).setText(userData.userName2);
        ((TextView) findViewById(R.id.user_label_member_type).findViewById(R.id.user_value)).setText(userData.isGoldMember ? R.string.g6000_label_value_gold : R.string.g6000_label_value_normal);

        // The mile row is filled later by the API callback and keeps its layout text until then.
        loadAvailableMiles();
        ((TextView) findViewById(R.id.user_label_email).findViewById(R.id.user_value)).setText(userData.mail);

        // All three buttons get handlers for every screen type; only their texts differ.
        connectExistingOneIdButton.setOnClickListener(this::startLogin);
        createOneIdButton.setOnClickListener(this::showCreateAccountDialog);
        cancelButton.setOnClickListener(this::cancelLinking);

        // 表示上の文言設定など
        if (screenType == 1 || screenType == 2) {
            // 表示上の文言設定など
            ((TextView) findViewById(R.id.change_login_id).findViewById(R.id.user_label)).setText(R.string.g6080_change_login_id_button);
            ((ImageView) findViewById(R.id.change_login_id).findViewById(R.id.icon_change_login_id)).setImageResource(R.drawable.g6080_icon_change_id);
            findViewById(R.id.change_login_id_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.change_login_id_layout).setOnClickListener(this::openOneIdSite);
            ((TextView) findViewById(R.id.g6000_delete_account).findViewById(R.id.user_label)).setText(R.string.g6000_delete_account);
            findViewById(R.id.g6000_delete_account_text).setVisibility(View.VISIBLE);
            findViewById(R.id.g6000_delete_account).setOnClickListener(this::startGoodbye);
        }
        // The callback is registered with this activity as lifecycle owner, so it is active only
        // while the activity is started and is removed on destroy.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    private void loadAvailableMiles() {
        ToyoRentaPreference preference = ToyoRentaPreference.getInstance(this);
        String loginId = preference.getLoginId();
        MileApi mileApi = new MileApi();
        mileApi.getMile(loginId, new JsonResponseHandler(this) {
            @Override
            public void handleJson(int statusCode, JSONObject json) {
                try {
                    // optJSONObject returns null when "data" is missing, so the next line throws
                    // and lands in the catch. Any failure is logged and shows an error dialog
                    // carrying the message and the raw JSON.
                    JSONObject data = json.optJSONObject("data");
                    int mile = AppUtils.toInteger(data.opt("availableMile"));
                    String format = G6000_LinkingIdLeadLinkingOneIdActivity.this.getResources().getString(R.string.g6000_label_value_mile_format, mile);
                    ((TextView) G6000_LinkingIdLeadLinkingOneIdActivity.this.findViewById(R.id.user_label_mile_account).findViewById(R.id.user_value)).setText(format);
                } catch (Exception e) {
                    Logger.warnWithThrowable("", e);

                    ApiErrorDialog.newErrorInstance(e.getMessage(), json.toString()).show(G6000_LinkingIdLeadLinkingOneIdActivity.this.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });
    }

    private void startLogin(View view) {
        Intent intent = G6010_LinkingIdOneIdAuthorizationActivity.createIntent(G6000_LinkingIdLeadLinkingOneIdActivity.this, G6010_LinkingIdOneIdAuthorizationActivity.OneIdRequestType.Login);
        // Request code 6001 tells onActivityResult that the login flow was chosen.
        startActivityForResult(intent, 6001);
    }

    private void showCreateAccountDialog(View view) {
        TwoButtonDialog dialog = new TwoButtonDialog();
        // The confirm button goes through CreateOneIdClickListener, which starts authorization
        // under code 6002 and dismisses this dialog.
        dialog.message = getString(R.string.g6000_create_account_message);
        dialog.show(getSupportFragmentManager(), "g6000_new_account_message");
        dialog.firstButtonListener = new CreateOneIdClickListener(this, dialog);
    }

    private void cancelLinking(View view) {
        finishWithCancel();
    }

    /**
     * The host is fixed here and the path comes from a string resource; the page opens through the
     * app's browser dialog.
     */
    private void openOneIdSite(View view) {
        // OneIDの変更ページを開く
        AppUtils.showBrowserDialog(this, Uri.parse("https://id.rental.example" + getString(R.string.toyota_one_id_change_login_id_url)));
    }

    private void startGoodbye(View view) {
        Intent intent = new Intent(G6000_LinkingIdLeadLinkingOneIdActivity.this, G9800_GoodbyeWebView.class);
        // The 9800 result is checked in onActivityResult for a completed account deletion.
        startActivityForResult(intent, 9800);
    }

    /**
     * The result is set only inside the logout callback, so the screen stays open until the logout
     * response arrives. The result is RESULT_OK carrying LinkOneIdCanceled, not RESULT_CANCELED.
     */
    private void finishWithCancel() {
        // ログアウト後にキャンセル結果を返して終了する
        LoginBusiness.logout(this, new JsonResponseHandler(this) {
            public void handleJson(int statusCode, JSONObject json) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(SELECT_TYPE_EXTRA, LinkOneIdResult.LinkOneIdCanceled);
                G6000_LinkingIdLeadLinkingOneIdActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                G6000_LinkingIdLeadLinkingOneIdActivity.this.finish();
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

        // Only success continues, passing the returned code and code verifier to the linking
        // screen; other results leave this screen open.
        switch (result) {
            case AuthOneIdSucceed:
                // G6020へ
                String code = intent.getStringExtra("G6010_CODE");
                String codeVerifier = intent.getStringExtra("G6010_CODE_VERIFIER");
                startLinkWebActivity(code, codeVerifier);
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
                // The incoming result intent is reused, so every extra the linking screen returned
                // reaches this screen's caller along with ResultFor6020.
                intent.putExtra(SELECT_TYPE_EXTRA, LinkOneIdResult.ResultFor6020);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                // 他の場合はこの画面では処理しない
                break;
        }
    }

    private void startLinkWebActivity(String code, String codeVerifier) {
        G6020_LinkingIdWebActivity.RegistrationType registrationType;
        // Any non-null stored login id counts as having a rental id and outranks the screen type.
        // For example, LoginOneId with a null login id gives OneIdLoggedInForReservation on type 3
        // and OneIdLoggedInForNormal on type 1, while CreateOneId with a null login id gives
        // OneIdRegistration whatever the type.
        boolean isRentalReservation = ToyoRentaApplication.getPreference().getLoginId() != null;
        boolean screenTypeNotRentalReservation = screenType == 3;
        switch (linkingType) {
            case LoginOneId:
                if (isRentalReservation) {
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.HasRentId;
                } else if (screenTypeNotRentalReservation) {
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdLoggedInForReservation;
                } else {
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdLoggedInForNormal;
                }
                break;
            case CreateOneId:
                if (isRentalReservation) {
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.HasRentId;
                } else {
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdRegistration;
                }
                break;
            // Any other start type logs an error and starts nothing, leaving the screen open.
            default:
                Logger.error("not support param");
                return;
        }
        Intent intent = G6020_LinkingIdWebActivity.createIntent(
                G6000_LinkingIdLeadLinkingOneIdActivity.this,
                registrationType,
                code,
                codeVerifier);

        startActivityForResult(
                intent,
                6003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled child leaves this screen and linkingType as they were, so the user can choose
        // again.
        if (resultCode == Activity.RESULT_CANCELED) {
            // キャンセル時は何もしない
            return;
        }

        switch (requestCode) {
            case 6001:
                // ログインが押下された場合
                linkingType = LinkingIdControlActivity.LinkingStartType.LoginOneId;
                handleAuthResult(data);
                break;
            case 6002:
                // 新規作成が押下された場合
                linkingType = LinkingIdControlActivity.LinkingStartType.CreateOneId;
                handleAuthResult(data);
                break;
            case 6003:
                handleLinkIdResult(data);
                break;
            // Only a completed deletion ends the screen, and the goodbye screen's result intent is
            // reused with LinkOneIdCanceled added; otherwise the user stays here.
            case 9800:
                // 退会後の復帰の場合
                if (data.getBooleanExtra("INTENT_EXTRA_COMPLETED_DELETE_ACCOUNT", false)) {
                    // 退会完了時はキャンセル扱いで終了
                    data.putExtra(SELECT_TYPE_EXTRA, LinkOneIdResult.LinkOneIdCanceled);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
        }
    }
}
