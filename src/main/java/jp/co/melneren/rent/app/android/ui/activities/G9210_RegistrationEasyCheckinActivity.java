/*
 * Reuses the G2930 registration screen with its own layout, title bar, and a single easy check-in
 * registration button. onCreate runs setupTitleBar and then setupRegistrationButton after the
 * superclass setup. The button's clicks go to a CheckinClickListener. Back either finishes
 * directly or, when registration is mandatory for the user, shows an overlay whose confirm logs
 * out and returns result 100.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ApiErrorHandler;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONObject;

public class G9210_RegistrationEasyCheckinActivity extends G2930_RegistrationEasyCheckinActivity{

    @Override
    protected void setupRegistrationButton() {
        // Read once at setup, and CheckinClickListener keeps this same instance for its
        // maintenance decisions.
        final UserData userData = ((ToyoRentaApplication)getApplication()).getUserData();

        // 楽パス登録ボタン表示
        findViewById(R.id.view_checkin).setVisibility(View.GONE);
        // The layout holds both buttons; this screen shows only the registration one.
        findViewById(R.id.view_registration_easy_checkin).setVisibility(View.VISIBLE);
        findViewById(R.id.view_registration_easy_checkin).setOnClickListener(new CheckinClickListener(this, userData));
    }

    // タイトル関連
    @Override
    protected void setupTitleBar() {
        setupNoticeBanner();
        final View overlayView = ((View)findViewById(R.id.view_return_overlay));
        ((TextView)overlayView.findViewById(R.id.text_alert_message)).setText(R.string.alert_g2930_go_back);

        ((TextView)findViewById(R.id.view_title_bar).findViewById(R.id.text_title)).setText(R.string.title_registration_easy_checkin);
        findViewById(R.id.view_title_bar).findViewById(R.id.text_forward).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.view_title_bar).findViewById(R.id.text_back)).setText(R.string.title_reservation);
        findViewById(R.id.view_title_bar).findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData userData = ((ToyoRentaApplication)getApplication()).getUserData();
                // Re-read at click time, so any change to the user's state since setup is taken
                // into account.
                if (userData.isMustRegEasyCheckin()) {
                    overlayView.setVisibility(View.VISIBLE);
                } else {
                    G9210_RegistrationEasyCheckinActivity.this.finish();
                }
            }
        });

        // オーバーレイ画面ボタンリスナ追加
        overlayView.findViewById(R.id.button_return_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden at once; the screen stays open until the logout response
                // arrives.
                overlayView.setVisibility(View.GONE);

                // ログアウト呼ぶ
                LoginBusiness.logout(G9210_RegistrationEasyCheckinActivity.this, new ApiErrorHandler(G9210_RegistrationEasyCheckinActivity.this) {
                    @Override
                    public void onResponse2(int responseCode, Object obj) {
                        handleJson(responseCode, (JSONObject) obj);
                    }
                    // The response content is not read; any call clears the draft reservation and
                    // closes the screen.
                    public void handleJson(int responseCode, JSONObject obj) {
                        // 作成中の予約データをクリア
                        ToyoRentaPreference.getInstance(G9210_RegistrationEasyCheckinActivity.this).setConfigValue(null, "makingReserveData");

                        // Result 100 is also used by MaintenanceClickListener when it closes this
                        // screen without a logout.
                        G9210_RegistrationEasyCheckinActivity.this.setResult(100);
                        G9210_RegistrationEasyCheckinActivity.this.finish();
                    }
                });
            }
        });
        overlayView.findViewById(R.id.button_return_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both setups look up views, so the layout must already be set when super.onCreate
        // returns.
        setupTitleBar();

        setupRegistrationButton();
    }

    @Override
    public void setContentView(int resId) {
        // resId is ignored, so any caller, including superclass code, gets this screen's layout.
        super.setContentView(R.layout.g9210_easy_checkin_registration_layout);
    }

}
