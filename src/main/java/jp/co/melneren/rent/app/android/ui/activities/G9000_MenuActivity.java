/*
 * Builds the app's main menu screen. onCreate labels each row from string resources and attaches a
 * click handler that does one of three things: starts another activity, opens a web address
 * through an AppUtils browser dialog, or asks the customer API for an address to show in the
 * in-app browser. Which rows are visible depends on the login state held by the application
 * object. updateMenuVisibility applies that state on every onResume and again after a logout
 * response. Sub-screens started with request codes 100 and 103 report back through
 * onActivityResult, which passes a 10001 result on as this activity's own result; the logout
 * response sets 10002 the same way.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ApiErrorHandler;
import app.net.JsonResponseHandler;
import app.api.CustomerApi;
import app.base.ResultForwardActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

import org.json.JSONObject;

/**
 * メニュー画面
 * {@link ResultForwardActivity} を継承します。
 */
public class G9000_MenuActivity extends ResultForwardActivity {

    /**
     * 画面生成。
     *
     * @param savedInstanceState 以前の状態。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate has to run before setContentView and the many findViewById
        // calls below, as the Android activity lifecycle requires.
        super.onCreate(savedInstanceState);

        // 画面のレイアウトを設定
        this.setContentView(R.layout.g9000_menu);

        // ヘッダータイトル
        View headerView = findViewById(R.id.main_header);
        ((TextView) headerView.findViewById(R.id.header_title)).setText(R.string.srt_g9000_header_title);
        // 戻るボタンは非表示
        ((TextView) headerView.findViewById(R.id.header_left)).setVisibility(View.INVISIBLE);

        // 閉じるボタン
        ((TextView) headerView.findViewById(R.id.header_right)).setText(R.string.srt_header_close);
        // The close button sets no result of its own. The caller therefore receives whatever
        // setResult last stored on this activity, for example 10002 after a logout or a forwarded
        // 10001.
        headerView.findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the menu. The result chosen earlier by setResult stays attached and is
                // delivered to the caller.
                finish();
            }
        });

        // マイページ
        ((TextView) findViewById(R.id.mypage_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_mypage_menu_title);

        // ログアウト
        ((TextView) findViewById(R.id.logout_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_logout_menu_title);

        // レンタル予約照会
        ((TextView) findViewById(R.id.reserve_check_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_reserve_check_menu_title);
        // いつもの予約の管理
        ((TextView) findViewById(R.id.usual_reserve_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_usual_reserve_menu_title);
        // いつもの店舗の管理
        ((TextView) findViewById(R.id.delete_usual_store_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_delete_usual_store_menu_title);

        // 保存した予約条件
        ((TextView) findViewById(R.id.save_reserve_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_save_reserve_menu_title);

        // マイル履歴
        ((TextView) findViewById(R.id.mile_part_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_mile_part_title);

        // かんたんチェックイン
        ((TextView) findViewById(R.id.kantan_checkin_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_kantan_checkin_menu_title);
        // かんたんチェックイン編集
        ((TextView) findViewById(R.id.kantan_checkin_edit_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_kantan_checkin_edit_menu_title);

        // 実名登録
        ((TextView) findViewById(R.id.realname_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_realname_menu_title);
        // メール配信許否設定
        ((TextView) findViewById(R.id.email_setting_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_email_setting_menu_title);
        // お支払い情報の変更
        ((TextView) findViewById(R.id.payment_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_payment_menu_title);
        // 利用料金明細
        ((TextView) findViewById(R.id.plan_fee_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_plan_fee_title);

        // レンタカーWeb
        ((TextView) findViewById(R.id.renta_web_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_renta_web_menu_title);
        ((ImageView) findViewById(R.id.renta_web_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // 店舗検索
        ((TextView) findViewById(R.id.shop_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_shop_menu_title);

        // 車種一覧
        ((TextView) findViewById(R.id.plan_car_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_plan_car_title);
        ((ImageView) findViewById(R.id.plan_car_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // 料金一覧
        ((TextView) findViewById(R.id.plan_fare_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_plan_fare_title);
        ((ImageView) findViewById(R.id.plan_fare_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // 会員のご案内
        ((TextView) findViewById(R.id.plan_join_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_plan_join_title);
        ((ImageView) findViewById(R.id.plan_join_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // 料金割引制度一覧
        ((TextView) findViewById(R.id.plan_fare_discount_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_plan_fare_discount_title);
        ((ImageView) findViewById(R.id.plan_fare_discount_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // オプションサービス一覧表
        ((TextView) findViewById(R.id.option_service_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_option_service_title);
        ((ImageView) findViewById(R.id.option_service_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // レンタカーご利用ガイド
        ((TextView) findViewById(R.id.rent_a_car_guide_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_rent_a_car_guide_title);
        ((ImageView) findViewById(R.id.rent_a_car_guide_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // ウェルキャブのご案内
        ((TextView) findViewById(R.id.welcab_guide_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_welcab_guide_title);
        ((ImageView) findViewById(R.id.welcab_guide_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // 片道利用のご案内
        ((TextView) findViewById(R.id.one_way_guide_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_one_way_guide_title);
        ((ImageView) findViewById(R.id.one_way_guide_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        // Hertz利用ガイド
        ((TextView) findViewById(R.id.hertz_asap_guide_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_hertz_asap_guide_title);
        ((ImageView) findViewById(R.id.hertz_asap_guide_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // 言語設定
        ((TextView) findViewById(R.id.language_setting_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_language_setting_menu_title);
        ((ImageView) findViewById(R.id.language_setting_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // 店舗一覧
        ((TextView) findViewById(R.id.shop_all_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_shop_all_menu_title);
        ((ImageView) findViewById(R.id.shop_all_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // 外部アプリ
        ((TextView) findViewById(R.id.west_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_west_menu_title);
        ((ImageView) findViewById(R.id.west_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // 料金シミュレーション
        ((TextView) findViewById(R.id.simy_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_simy_menu_title);
        ((ImageView) findViewById(R.id.simy_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // アカウント
        ((TextView) findViewById(R.id.cp_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_cp_menu_title);
        ((ImageView) findViewById(R.id.cp_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // メニュー(サービス)
        ((TextView) findViewById(R.id.mail_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_mail_menu_title);

        // お知らせ
        ((TextView) findViewById(R.id.information).findViewById(R.id.menu_title)).setText(R.string.appinfo_title);

        // お問い合わせ
        ((TextView) findViewById(R.id.help_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_help_menu_title);
        ((ImageView) findViewById(R.id.help_menu_area).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);

        // ヘルプ
        ((TextView) findViewById(R.id.guide_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_guide_menu_title);

        // バージョン情報
        ((TextView) findViewById(R.id.version_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_version_menu_title);

        // ご退会手続き
        ((TextView) findViewById(R.id.shutdown_menu_area).findViewById(R.id.menu_title)).setText(R.string.srt_g9000_shutdown_menu_title);

        // マイページ:
        findViewById(R.id.mypage_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G1050_MyPageActivity.class);
                startActivity(intent);
                // The menu finishes itself right after starting My Page, so pressing back on My
                // Page does not return to this menu.
                finish();
            }
        });

        // ログアウト:
        findViewById(R.id.logout_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only onResponse2 is overridden on the ApiErrorHandler, so a response it delivers
                // goes to handleLogoutResponse. Any other outcome is left to the ApiErrorHandler
                // base class.
                LoginBusiness.logout(

                        G9000_MenuActivity.this,

                        new ApiErrorHandler(G9000_MenuActivity.this) {
                            @Override
                            public void onResponse2(int statusCode, Object response) {
                                // The cast assumes the delivered response is a JSONObject; any
                                // other runtime type throws ClassCastException here.
                                handleLogoutResponse(statusCode, (JSONObject) response);
                            }
                            // Ignores both the status code and the JSON body. Any delivered
                            // response is treated as a completed logout.
                            public void handleLogoutResponse(int statusCode, JSONObject response) {
                                // 予約情報をクリアーする。
                                ToyoRentaPreference.getInstance(G9000_MenuActivity.this).setConfigValue(null, "makingReserveData");

                                // Recomputes row visibility now instead of waiting for the next
                                // onResume. The logged-in rows then follow whatever login state
                                // the application object reports after logout.
                                updateMenuVisibility();

                                // 結果を返す。
                                G9000_MenuActivity.this.setResult(10002);
                            }
                        });
            }
        });

        // レンタル予約照会:
        findViewById(R.id.reserve_check_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with plain startActivity, so nothing this screen returns is seen by
                // onActivityResult.
                Intent intent = new Intent(v.getContext(), G1100_ReserveCheckActivity.class);
                startActivity(intent);
            }
        });

        // いつもの予約の管理:
        findViewById(R.id.usual_reserve_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9310_ManageUsualReserveActivity.class);
                startActivity(intent);
            }
        });

        // いつもの店舗の管理:
        findViewById(R.id.delete_usual_store_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9320_ManageUsualStoreActivity.class);
                // Request code 103 routes this screen's result through onActivityResult. There a
                // 10001 result is forwarded to this menu's caller.
                startActivityForResult(intent, 103);
            }
        });

        // 保存した予約条件:
        findViewById(R.id.save_reserve_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9340_ReserveConditionSettingsActivity.class);
                startActivity(intent);
            }
        });

        // マイル履歴:
        findViewById(R.id.mile_part_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9330_MileHistoryActivity.class);
                startActivity(intent);
            }
        });

        // かんたんチェックイン:
        findViewById(R.id.kantan_checkin_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks whether the current time of day lies between the times returned by
                // AppUtils.getToday0429 and getToday0601. If it does, the user gets a one-button
                // dialog with message mstfce018, and the early return means the registration
                // screen is never started. If it does not, the code falls through to the Intent
                // below.
                if (DateRangeUtils.isTimeOfDayBetween(
                        AppUtils.getToday0429(),     // 切替時間：深夜
                        AppUtils.getToday0601())) { // 切替時間：早朝

                    SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
                    singleButtonDialog.message = getString(R.string.mstfce018);

                    // "Maintenance" is the fragment tag under which the dialog is added to the
                    // support fragment manager.
                    singleButtonDialog.show(getSupportFragmentManager(), "Maintenance");

                    return;
                }

                Intent intent = new Intent(v.getContext(), G9210_RegistrationEasyCheckinActivity.class);
                startActivity(intent);
            }
        });

        // かんたんチェックイン(編集):
        findViewById(R.id.kantan_checkin_edit_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same time-of-day window as the easy check-in row, but with message mstfce019.
                // Inside the window, editing is blocked in the same way.
                if (DateRangeUtils.isTimeOfDayBetween(
                        AppUtils.getToday0429(),     // 切替時間：深夜
                        AppUtils.getToday0601())) { // 切替時間：早朝

                    SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
                    singleButtonDialog.message = getString(R.string.mstfce019);

                    singleButtonDialog.show(getSupportFragmentManager(), "Maintenance");

                    return;
                }

                Intent intent = new Intent(v.getContext(), G9222_EditEasyCheckinActivity.class);
                // Hands the user data held by the application object to the edit screen under the
                // extra key "USER_DATA". The edit screen reads it from the intent rather than from
                // this menu.
                intent.putExtra("USER_DATA", ((ToyoRentaApplication)getApplication()).getUserData());
                startActivity(intent);
            }
        });

        // 実名登録
        findViewById(R.id.realname_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The login id is read from the shared preference store, not from the application
                // object that updateMenuVisibility checks, and is sent as the user id of the URL
                // request.
                final String userId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();
                // Asks the customer API for the customer-update page address. The reply arrives
                // later through the JsonResponseHandler bound to this activity. skipProgress() is
                // applied to the handler before it is passed in.
                new CustomerApi().getUpdateCustomerUrl(userId, new JsonResponseHandler(G9000_MenuActivity.this) {
                    @Override
                    public void onResponse2(int statusCode, Object response) {
                        // Forwards the reply to handleJson after casting it to JSONObject.
                        handleJson(statusCode, (JSONObject) response);
                    }

                    @Override
                    public void handleJson(int statusCode, JSONObject response) {
                        try {
                            // optJSONObject returns null when "data" is missing or is not an
                            // object. In that case nothing is opened and no error is shown.
                            JSONObject dataObj = response.optJSONObject("data");
                            if (dataObj != null) {
                                // optString returns an empty string when "url" is absent. The
                                // in-app browser intent is still built and started with that
                                // value.
                                final String url = dataObj.optString("url");
                                Intent intent = InAppBrowserActivity.createIntent(G9000_MenuActivity.this, url);
                                G9000_MenuActivity.this.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Any exception raised while reading the reply or starting the browser
                            // is logged as a warning. The user then sees an ApiErrorDialog built
                            // from the exception message and the raw response text.
                            Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。", e);
                            ApiErrorDialog.newErrorInstance(e.getMessage(), response.toString())
                                          .show(G9000_MenuActivity.this.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        }
                    }
                }.skipProgress());
            }
        });

        // メール配信許否設定:
        findViewById(R.id.email_setting_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9225_MailPermissionSettingsWebView.class);
                startActivity(intent);
            }
        });

        // お支払い情報の変更
        findViewById(R.id.payment_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), G9230_CreditInformationWebView.class);
                startActivity(intent);
            }
        });

        // 利用料金明細
        findViewById(R.id.plan_fee_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), G9240_UsageFeeDetailWebView.class);
                startActivity(intent);
            }
        });

        // レンタカーWeb:
        findViewById(R.id.renta_web_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is a string resource with a fixed padid query parameter appended.
                // Because the suffix begins with "?", the resource must not carry a query of its
                // own. showBrowserDialog receives this activity and the parsed Uri.
                final Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9000_renta_web) + "?padid=ag270_menu_rentaweb");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 店舗検索:
        findViewById(R.id.shop_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 画面遷移。
                Intent intent = new Intent(v.getContext(), G2020_SelectStore.class);
                // SelectionFlag.MenuSearch tells the store selection screen it was opened from
                // this menu. It shares request code 103 with the usual-store screen, so its 10001
                // result is forwarded the same way.
                intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.MenuSearch);
                startActivityForResult(intent, 103);
            }
        });

        // 車種一覧:
        findViewById(R.id.plan_car_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the rental Web row: a resource address plus a row-specific padid
                // value, shown through the browser dialog. The rows that follow differ only in
                // resource id and padid.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_plan_car) + "?padid=ag270_menu_carall");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 料金一覧:
        findViewById(R.id.plan_fare_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_plan_fare) + "?padid=ag270_menu_priceall");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 会員のご案内
        findViewById(R.id.plan_join_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(view.getContext().getString(R.string.url_g9900_join_plan) + "?padid=ag270_menu_memberguidance");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 料金割引制度一覧:
        findViewById(R.id.plan_fare_discount_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_plan_fare_discount) + "?padid=ag270_menu_pricediscount");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // オプションサービス一覧表:
        findViewById(R.id.option_service_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_option_service) + "?padid=ag270_menu_serviceopption");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // レンタカーご利用ガイド:
        findViewById(R.id.rent_a_car_guide_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_rent_a_car_guide) + "?padid=ag270_menu_howtouse");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // ウェルキャブのご案内:
        findViewById(R.id.welcab_guide_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9000_welcab_guide) + "?padid=ag270_menu_welcabguidance");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 片道利用のご案内:
        findViewById(R.id.one_way_guide_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the rows around it, the address is a literal in code rather than a string
                // resource, and no padid parameter is appended.
                Uri uri = Uri.parse("https://mobility.example/sp/car/oneway/");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // Hertz利用ガイド:
        findViewById(R.id.hertz_asap_guide_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same resource-plus-padid pattern as the other guide rows.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_hertz_asap_guide) + "?padid=ag270_menu_hertz");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 言語設定:
        findViewById(R.id.language_setting_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A literal host prefix is joined to a resource value, so the resource must hold
                // only the path part, without scheme or host.
                final Uri uri = Uri.parse("https://mobility.example/" +
                        v.getContext().getString(R.string.url_g9900_language_setting) + "?padid=ag270_menu_choicelanguage");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 店舗一覧:
        findViewById(R.id.shop_all_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole address, including its padid parameter, is a literal in code.
                final Uri uri = Uri.parse("https://mobility.example/sp/shop/area/?padid=ag270_menu_shopall");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // 外部アプリ: インストール済みなら起動を、未インストールならダウンロードページを案内する。
        findViewById(R.id.west_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final G9000_MenuActivity activity = G9000_MenuActivity.this;
                // The target app is identified by a package name kept in string resources. The
                // same resource is read again below to build the download page address.
                final String packageName = v.getContext().getString(R.string.keyeasy_app_package_name);
                final String appName = v.getContext().getString(R.string.srt_g9000_west_menu_title);
                // If the package is installed, a dialog offers to open it, with a message
                // formatted from the row title. Otherwise the user is pointed to a download
                // instruction page.
                if (AppUtils.isAppInstalled(activity, packageName)) {
                    final String message = activity.getString(R.string.dlgmsg_menuservice_open_app, appName);
                    // アプリを起動する。
                    AppUtils.showAppOpenDialog(activity, packageName, message);
                } else {
                    // getString with a format argument substitutes the package name into the
                    // resource's format placeholder. That yields the download instruction address
                    // for this specific app.
                    final Uri uri = Uri.parse(v.getContext().getString(
                            R.string.url_g9900_app_download_instruction_page, v.getContext().getString(R.string.keyeasy_app_package_name))
                    );
                    final String message = activity.getString(R.string.dlgmsg_menuservice_open_appdown, appName);
                    // Uses the message-bearing browser dialog variant, so the user sees a download
                    // prompt naming the app instead of the default text.
                    AppUtils.showBrowserDialogWithMessage(activity, uri, message);
                }
            }
        });

        // 料金シミュレーションを開きます。
        findViewById(R.id.simy_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resource value is used as the full address, with no padid appended.
                final Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_simy_menu_title));
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // アカウントのページを開きます。
        findViewById(R.id.cp_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A literal address whose query already carries its own tracking parameters.
                final Uri uri = Uri.parse("https://account.example/?utm_source=app&utm_medium=top&utm_campaign=account");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // メニュー(サービス):
        findViewById(R.id.mail_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9010_MenuServiceActivity.class);
                // Request code 100 routes the service submenu's result through onActivityResult.
                // Its close button returns 996, which is not forwarded, because only 10001 is.
                startActivityForResult(intent, 100);
            }
        });

        // お知らせ
        ((TextView) findViewById(R.id.information).findViewById(R.id.menu_title)).setText(R.string.appinfo_title);
        // The notice row opens the push setting screen with plain startActivity, so its result is
        // not examined.
        findViewById(R.id.information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9300_PushSettingActivity.class);
                startActivity(intent);
            }
        });

        // お問い合わせ
        findViewById(R.id.help_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inquiry address is a literal in code, padid included.
                final Uri uri = Uri.parse("https://mobility.example/static/inquiry/?padid=ag270_menu_toiawase");
                AppUtils.showBrowserDialog(G9000_MenuActivity.this, uri);
            }
        });

        // ヘルプ
        findViewById(R.id.guide_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9015_MenuHelpActivity.class);
                // Shares request code 100 with the service submenu, so a 10001 result from help is
                // forwarded in the same way.
                startActivityForResult(intent, 100);
            }
        });

        // バージョン情報
        findViewById(R.id.version_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9900_VersionInfoActivity.class);
                startActivity(intent);
            }
        });

        // ご退会手続き:
        findViewById(R.id.shutdown_menu_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same daily time-of-day window blocks the withdrawal screen. Inside it, the
                // dialog uses message mstfce019, the same one the easy check-in edit row shows.
                if (DateRangeUtils.isTimeOfDayBetween(
                        AppUtils.getToday0429(),     // 切替時間：深夜
                        AppUtils.getToday0601())) { // 切替時間：早朝
                    SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
                    singleButtonDialog.message = getString(R.string.mstfce019);
                    singleButtonDialog.show(getSupportFragmentManager(), "Maintenance");
                    return;
                }

                // The withdrawal web view is started without a request code, so any result it sets
                // never reaches onActivityResult.
                Intent intent = new Intent(v.getContext(), G9800_GoodbyeWebView.class);

                // 遷移する。
                startActivity(intent);
            }
        });
    }

    /**
     * 画面復帰。
     */
    @Override
    protected void onResume() {
        // Runs on the first display after onCreate and each time the screen returns to the
        // foreground.
        super.onResume();

        // Refreshing here makes the rows follow login changes made on other screens while this
        // menu was in the background.
        updateMenuVisibility();
    }

    /**
     * メニュー表示更新。
     */
    private void updateMenuVisibility() {
        // ログイン状態に応じてメニューの表示を切り替える。
        if (((ToyoRentaApplication)(G9000_MenuActivity.this.getApplication())).hasLoginId()) {
            // ログアウト
            G9000_MenuActivity.this.findViewById(R.id.logout_menu_row).setVisibility(View.VISIBLE);
            // レンタル予約照会
            G9000_MenuActivity.this.findViewById(R.id.reserve_check_menu_row).setVisibility(View.VISIBLE);
            // いつもの予約
            G9000_MenuActivity.this.findViewById(R.id.usual_reserve_menu_row).setVisibility(View.VISIBLE);

            // かんたんチェックイン未登録
            G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_menu_row).setVisibility(View.GONE);
            // かんたんチェックイン要
            G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_download_menu_row).setVisibility(View.GONE);
            // かんたんチェックイン登録済
            G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_edit_menu_row).setVisibility(View.GONE);

            // In the logged-in branch, the three easy check-in rows are first all set to GONE, and
            // then at most one is shown. isEasyCheckinUser takes priority over needEasyCheckIn,
            // and if neither holds, all three stay hidden. When logged out, only the unregistered
            // check-in row is visible. getUserData() is called on every logged-in refresh, so it
            // must return an object whenever hasLoginId() is true.
            if (((ToyoRentaApplication)(G9000_MenuActivity.this.getApplication())).getUserData().isEasyCheckinUser()) {
                // かんたんチェックイン登録済
                G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_edit_menu_row).setVisibility(View.VISIBLE);
            } else
            if (((ToyoRentaApplication)(G9000_MenuActivity.this.getApplication())).getUserData().needEasyCheckIn()) {
                // かんたんチェックイン要
                G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_download_menu_row).setVisibility(View.VISIBLE);
            }

            // ご退会手続き
            G9000_MenuActivity.this.findViewById(R.id.shutdown_menu_row).setVisibility(View.VISIBLE);

        } else {
            // ログアウト
            G9000_MenuActivity.this.findViewById(R.id.logout_menu_row).setVisibility(View.GONE);
            // レンタル予約照会
            G9000_MenuActivity.this.findViewById(R.id.reserve_check_menu_row).setVisibility(View.GONE);
            // いつもの予約
            G9000_MenuActivity.this.findViewById(R.id.usual_reserve_menu_row).setVisibility(View.GONE);

            // かんたんチェックイン未登録
            G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_menu_row).setVisibility(View.VISIBLE);
            // かんたんチェックイン要
            G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_download_menu_row).setVisibility(View.GONE);
            // かんたんチェックイン登録済
            G9000_MenuActivity.this.findViewById(R.id.kantan_checkin_edit_menu_row).setVisibility(View.GONE);

            // ご退会手続き
            G9000_MenuActivity.this.findViewById(R.id.shutdown_menu_row).setVisibility(View.GONE);
        }
    }

    /**
     * 「onActivityResult」メソッド。
     *
     * @param requestCode リクエスト・コード。
     *
     * @param resultCode 結果コード。
     *
     * @param data インテント。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result before this menu decides whether to forward it.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled sub-screen is ignored whatever its request code.
        if (resultCode == RESULT_CANCELED) {
            // キャンセル時は何もしない。
        } else {
            // Only request codes 100 and 103 are examined, and those are the only codes this menu
            // starts activities with. For example, request 103 with result 10001 makes this menu's
            // result 10001. Request 100 with result 996 from the service submenu's close button
            // changes nothing.
            switch (requestCode) {

                case 100:
                case 103:
                    if (resultCode == 10001) {
                        // The menu stays open after this. The stored result is only delivered when
                        // it later finishes, unless a later setResult (for example after a logout)
                        // replaces it.
                        this.setResult(10001);
                    }
                    break;

                // Any other request code is ignored.
                default:
                    break;
            }
        }
    }
}
