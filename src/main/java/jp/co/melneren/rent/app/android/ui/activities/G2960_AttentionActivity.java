/*
 * Runs the final notes step of a new reservation: onCreate sets the header, greys out the floating
 * reserve button and builds the clickable license text, and onStart, whenever the shared
 * reservation data holds user data, calls ReserveApi.submitReservation with 1 and hands the parsed
 * requestReserveFlg to setupScreen. setupScreen shows or hides the fixed section, fills the
 * payment and privacy texts, and wires the reserve button and the scroll listener. The field
 * notScrolledToBottom links them: until the scroll view reports reaching the bottom, a tap only
 * shows an inline alert; after that it calls submitReservation, which calls the same API with 2
 * and on success opens either the confirmation screen or an external 3D Secure page.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Map;

import api.ApiTask;

import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.ProgressDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.views.ExpandableScrollView;


import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import q1.CustomDialogFragment;

import r1.DialogFactory;

import app.api.ReserveApi;

import ui.dialog.DialogCallback;

/**
 * 新規予約画面4_4(注意事項画面)
 */
public class G2960_AttentionActivity extends BaseActivity {

    /** ログタグ */
    private static final String TAG = G2960_AttentionActivity.class.getSimpleName();

    /** 最下部までスクロールしていない場合true */
    private boolean notScrolledToBottom = true;

    /**  予約データ */
    private ReserveDatas reserveDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reserveDatas is read once here; setupScreen's payment check and the log before
        // submitting use this cached field, not a fresh copy from the application.
        setContentView(R.layout.activity_g2960_attention);

        // 予約共通データ取得
        reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();

        // 予約するボタン
        TextView button = findViewById(R.id.g2960_floating_bar_item);
        // The button starts in the disabled colour and only the scroll listener in setupScreen
        // replaces it with a state list; its click listener is also set only in setupScreen, so a
        // tap does nothing before the status check succeeds.
        button.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                R.color.kColorMainDisabled));

        // ショートフローの場合
        // ステップ数表示の変更
        if (((ToyoRentaApplication) getApplication()).hasLoginId()) {
            ((ImageView) findViewById(R.id.view_header)
                    .findViewById(R.id.header_indicator)).setImageResource(R.drawable.img_reserve_page_3_3);
        // ロングフローの場合
        } else {
            ((ImageView) findViewById(R.id.view_header)
                    .findViewById(R.id.header_indicator)).setImageResource(R.drawable.img_reserve_page_4_4);
        }

        // ヘッダータイトルを変更
        ((TextView) findViewById(R.id.view_header)
                .findViewById(R.id.header_title)).setText(R.string.g2960_title);

        // ヘッダー左ボタンを押下した時のリスナー設定
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            // Both header buttons just close this screen; no result is set on this path.
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ヘッダー右ボタンを押下した時のリスナー設定
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 免許種類別リンク設定
        setupLicenseLinks();
    }

    /**
     * onStart runs every time the screen comes to the foreground, so the status request and
     * setupScreen repeat and replace the listeners set before; the guard reads the application's
     * current data, not the field cached in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // reserveDatasがまだ作られていない場合は処理しない
        ReserveDatas reserveData = ToyoRentaApplication.getInstance().getReserveDatas();
        if (reserveData != null && reserveData.userData != null) {
            // 予約ステータスに応じて画面構成を設定
            checkReservationStatus();
        }
    }

    /**
     * 免許種類別リンク設定
     */
    private void setupLicenseLinks() {
        // Builds item1 followed by item2 as one text in which only item2 is clickable: the span is
        // set on builder2 from 0 to item2's length, and append keeps it shifted by item1's length,
        // e.g. a 10-character item1 and a 5-character item2 make characters 10 to 15 the link.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String strItem1 = getString(R.string.g2960_support_Car_limited_license_item_1);
        String strItem2 = getString(R.string.g2960_support_Car_limited_license_item_2);
        builder.append(strItem1);

        SpannableStringBuilder builder2 = new SpannableStringBuilder();
        builder2.append(strItem2);

        // テキストに対するリンクを作成
        builder2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Tapping the second item opens this URL through AppUtils.showBrowserDialog, with this
                // activity as the context.
                Uri uri = Uri.parse("https://booking.example/sp/structure/flow/?#supportcar");
                AppUtils.showBrowserDialog(G2960_AttentionActivity.this, uri);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the paint's link colour without the default underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 0, strItem2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(builder2);

        TextView supportCarLimitedLicenseTextView = findViewById(R.id.supportCarLimitedLicenseTextView);
        supportCarLimitedLicenseTextView.setText(builder);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the text would show the
        // colour but not respond.
        supportCarLimitedLicenseTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 予約確定APIリクエスト
     */
    private void submitReservation() {
        // The spinner is created before the request and captured by the callback below so it can
        // be dismissed when another dialog appears.
        ProgressDialog spinner = ProgressDialog.newInstance("「予約にすすむ」ボタン押下時スピナー表示");
        spinner.show(getSupportFragmentManager(), ProgressDialog.class.getName());
        // 処理中に他のダイアログが表示される場合に
        // スピナーダイアログを非表示
        setDialogCallback(new DialogCallback() {

            @Override
            public void onDialogAction(DialogInterface dialogInterface, DialogFragment dialogFragment) {
                // Dismisses the spinner when a dialog of any other class reports an action, so a
                // result or error dialog is not left under it; another ProgressDialog is ignored
                // by the class comparison.
                if (spinner != null && spinner.getClass() != dialogFragment.getClass()) {
                    Logger.info("【ダイアログライフサイクル】スピナー非表示処理を行います。：" +
                            "dialogInterface=" + dialogInterface + ", dialogFragment=" + dialogFragment);
                    spinner.dismiss();
                }
            }

            @Override
            public void onDialogEvent(DialogFragment dialogFragment) {
                // 未処理
            }
        });

        // The token comes from preferences and is passed with the value 2 to the same API method
        // that checkReservationStatus calls with 1.
        String token = ToyoRentaPreference.getInstance(this).getAccessToken();
        ReserveApi api = new ReserveApi();
        JsonResponseHandler callback = new JsonResponseHandler(this) {

            @Override
            public void onError(String url, Map<String, Object> params, int httpStatus, int errorCode, String errorMessage, ApiTask requestTask) {
                // Every failure is logged with the request details; the dialog below is shown only
                // while the handler's activity reference still holds an activity.
                Logger.error("エラーが発生しました。：" +
                        "requestUrl=" + url + ", params=" + params + ", statusCode="
                        + httpStatus + ", result=" + errorCode + ", response="
                        + errorMessage + ", asyncRequestTask=" + requestTask);

                // Activityが閉じられていない場合のみエラーダイアログ表示
                if (activityReference == null || activityReference.get() == null) {
                    Logger.error("Activity がないので処理終了。");
                    return;
                }

                // エラーは一律この文言とする
                CustomDialogFragment customDialogFragment = DialogFactory.newCustomDialog();

                // The dialog shows the same server-error title and message whatever the HTTP
                // status or error code, and any of its buttons closes this screen.
                customDialogFragment.setViewInitializer(new CustomDialogFragment.DialogViewInitializer() {
                    @Override
                    public void initView(View view) {
                        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.error_500_dialog_title);
                        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.error_500_dialog_message);
                    }
                });
                customDialogFragment.setButtonListener(new CustomDialogFragment.DialogButtonListener() {
                    @Override
                    public void onButtonClick(CustomDialogFragment dialog, int buttonIndex) {
                        finish();
                    }
                });
                customDialogFragment.show(getSupportFragmentManager(), "g2960_neo_server_error_dialog");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                try {

                    // json2 is null when the reply has no data object; it is dereferenced only
                    // after the status check, and a null there throws inside the try and ends in
                    // the ApiErrorDialog below.
                    JSONObject json2 = json.optJSONObject("data");
                    // ステータス"1"（正常）以外の場合、エラーダイアログを表示
                    if (!TextUtils.equals(json.optString("status"), "1")) {
                        // A reply counts as accepted only when status is exactly "1"; any other
                        // value, including a missing one, shows the server's message, whose button
                        // closes the screen, and returns before the shared data is touched.
                        SingleButtonDialog messageDialog = SingleButtonDialog.newInstance();
                        messageDialog.title = "予約を完了できませんでした";
                        messageDialog.message = json.optString("message");

                        if (TextUtils.equals("product", "stg")) {
                            // invalid_paramsの先頭要素のreasonがあれば追加で表示する
                            JSONArray invalidParams = json.optJSONArray("invalid_params");
                            if (invalidParams != null && invalidParams.length() > 0) {
                                JSONObject obj = invalidParams.optJSONObject(0);
                                String reason = obj.optString("reason");
                                messageDialog.message += "\n" + reason;
                            }
                        }

                        messageDialog.listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        };
                        messageDialog.show(getSupportFragmentManager(), TAG);
                        return;
                    }

                    // 共通変数「予約情報」に情報をセット
                    ToyoRentaApplication app = ToyoRentaApplication.getInstance();
                    ReserveDatas reserveData = app.getReserveDatas();
                    // defaultString turns a null from toStringOrNull into an empty string, so
                    // reservationNo is never null; requestReserveFlg becomes true only for the
                    // exact string "1".
                    reserveData.reservationNo = StringUtils.defaultString(AppUtils.toStringOrNull(json2.opt("reservationNo")));
                    reserveData.requestReserveFlg = TextUtils.equals("1", json2.optString("requestReserveFlg"));

                    // 3Dセキュア認証画面へ遷移するURL
                    String redirectURL = StringUtils.defaultString(AppUtils.toStringOrNull(json2.opt("3dSecureUrl")));

                    // 更新処理
                    ToyoRentaApplication.getInstance().setReserveDatas(reserveData);

                    // 予約した車種をデフォルト車種として保存
                    String classesGroupNo = StringUtils.defaultString(AppUtils.toStringOrNull(reserveData.getClasses().groupNo));
                    // The reserved car's group number is saved under defaultCarType before the
                    // branch, so it is stored on both the confirmation path and the 3D Secure
                    // path.
                    ToyoRentaPreference.getInstance(G2960_AttentionActivity.this).putStringValue("defaultCarType", classesGroupNo);

                    // 遷移URLが設定されていないときは正常に登録完了
                    if (TextUtils.isEmpty(redirectURL)) {
                        // 画面引継ぎ情報をセット
                        app.getReserveDatas().gmoErrorMessage = reserveData.gmoErrorMessage;

                        // 予約完了画面へ遷移
                        Intent intent = new Intent(getApplicationContext(), G1200_ReserveConfrimDetailActivity.class);
                        intent.putExtra("RESERVE_DATA", reserveData);
                        // The confirmation screen is started for a result with request code 777
                        // and receives the updated reservation data as the RESERVE_DATA extra;
                        // this screen is not finished here.
                        startActivityForResult(intent, 777);

                    } else {
                        // 3Dセキュア認証画面へ遷移します。
                        Uri uri = Uri.parse(redirectURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // A non-empty 3dSecureUrl is opened with an ACTION_VIEW intent, then
                        // result code 1000 is set before finish so the calling screen receives it.
                        startActivity(intent);

                        // 3Dセキュア認証画面へ遷移したことをresultとして設定
                        setResult(1000);

                        // 画面を閉じる
                        finish();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                    // Any exception while handling the reply, such as a missing data object, is
                    // shown with its message and the raw JSON instead of ending the activity.
                    ApiErrorDialog fragment = ApiErrorDialog.newInstance(e.getMessage(), json.toString());
                    fragment.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        };
        // リクエストを実行
        api.submitReservation(token, 2, callback);
    }

    /**
     * 予約状態を取得
     * 状態に応じて画面構成を設定する
     */
    private void checkReservationStatus() {
        String token = ToyoRentaPreference.getInstance(this).getAccessToken();
        ReserveApi api = new ReserveApi();

        // 予約状態を取得し、そのステータスに応じて画面の設定を行う
        JsonResponseHandler callback = new JsonResponseHandler(this) {

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                String status = json.optString("status");
                // Defaults to false, so the fixed section is hidden unless status is "1" and
                // data.requestReserveFlg is "1"; e.g. status "1" with flag "0" gives false.
                // setupScreen is called only from here, so until a successful reply the reserve
                // button has no click listener.
                boolean b = false;
                if (TextUtils.equals(status, "1")) {
                    JSONObject json2 = json.optJSONObject("data");
                    if ("1".equals(json2.optString("requestReserveFlg"))) {
                        b = true;
                    }
                }
                // 画面設定
                setupScreen(b);
            }
        };
        // リクエストを実行
        api.submitReservation(token, 1, callback);
    }

    /**
     * 画面設定
     *
     * <p>予約状態に応じて以下の制御を行う</p>
     * <ul>
     *     <li>固定項目はrequestReserveFlgが"1"の場合のみ表示し、それ以外の場合は非表示</li>
     * </ul>
     *
     * @param b requestReserveFlgが"1"の場合true
     */
    private void setupScreen(boolean b) {

        // requestReserveFlgが"1"の場合のみ固定表示領域を表示 それ以外の場合は表示しない
        if (b) {
            findViewById(R.id.g2960_section_parent).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.g2960_section_parent).setVisibility(View.GONE);
        }

        // 固定フッターの「予約する」ボタンがタップされた場合
        findViewById(R.id.g2960_floating_bar_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 最下部までスクロールしていない場合は注意ダイアログを表示
                if (notScrolledToBottom) {
                    // 一定文言を表示させて、「閉じる」ボタン押下時ダイアログを非表示
                    ((TextView) findViewById(R.id.g2960_amount_alert_dialog).findViewById(R.id.dialog_title)).setText(getString(R.string.g2960_amount_alert_dialog_title));
                    ((TextView) findViewById(R.id.g2960_amount_alert_dialog).findViewById(R.id.dialog_message)).setText(getString(R.string.g2960_amount_alert_dialog_message));
                    // 文言をセンタリングする
                    ((TextView) findViewById(R.id.g2960_amount_alert_dialog).findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER);
                    ((TextView) findViewById(R.id.g2960_amount_alert_dialog).findViewById(R.id.dialog_message)).setGravity(Gravity.CENTER);
                    // The alert is a view in the layout, not a separate dialog; its texts and
                    // centring are set again on each tap before it is made visible, and its button
                    // only hides it.
                    findViewById(R.id.g2960_amount_alert_dialog).setVisibility(View.VISIBLE);

                    findViewById(R.id.g2960_amount_alert_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            findViewById(R.id.g2960_amount_alert_dialog).setVisibility(View.GONE);
                        }
                    });

                } else {
                    // 予約データ登録処理起動
                    Logger.info("予約データ登録。：reserveDatas=" + reserveDatas.toString());
                    // Reached only after the scroll listener has cleared notScrolledToBottom.
                    submitReservation();
                }
            }
        });

        // スクロールコンテナースクロール監視
        ExpandableScrollView scrollView = findViewById(R.id.g2960_scroll_contents);
        // The listener clears notScrolledToBottom and nothing in this class sets it back to true,
        // so one scroll to the bottom unlocks reserving for the rest of the activity's life.
        scrollView.setScrollToBottomListener(new ExpandableScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom(ExpandableScrollView expandableScrollView) {
                // 最下部までスクロールしたら「予約する」ボタンを有効表示にする
                notScrolledToBottom = false;

                // 「予約する」ボタン
                TextView reserveButton = findViewById(R.id.g2960_floating_bar_item);
                reserveButton.setBackgroundResource(R.drawable.round_main_fill_white);
                // A state list uses the first row whose states all match: enabled and pressed gets
                // the main colour, any disabled state gets the disabled colour, and the empty last
                // row is the fallback, so an enabled unpressed button also gets the main colour.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                                new int[]{
                                        -android.R.attr.state_enabled,
                                },
                                new int[]{
                                        -android.R.attr.state_enabled,
                                        android.R.attr.state_pressed
                                },
                                new int[]{}
                        },
                        new int[]{
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMain),
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMainDisabled),
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMain),
                                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMain),
                        }
                );
                reserveButton.setTextColor(colorStateList);
            }
        });

        // クレカ利用テキスト設定
        String periodStr = Classes.getCreditCardPayMsg();
        // 「項目2-1」注意情報 支払時のご注意 クレジットカードによるお支払いとなります
        ((TextView) findViewById(R.id.textView2_1)).setText(getString(R.string.g2960_item_2_1, periodStr));

        // 現地払いの場合は非表示
        if (ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod)) {
            // When the payment method equals PAYMENT_METHOD_NOT_CARD the web settlement agreement
            // is hidden; otherwise its text is read from a raw resource and rendered as HTML.
            findViewById(R.id.g2960_web_settlement_agreement).setVisibility(View.GONE);
        } else {
            // ネット決済の場合 決済文言（クレカ表記）設定
            String agreement = AppUtils.readRawResource(this, R.raw.web_settlement_agreement);
            ((TextView) findViewById(R.id.textView3)).setText(AppUtils.fromHtml(agreement));
        }

        // 個人情報取扱いに同意いただけたものとします
        String privacyAgreement = AppUtils.readRawResource(this, R.raw.personal_information_agreement);
        ((TextView) findViewById(R.id.textView6)).setText(AppUtils.fromHtml(privacyAgreement));

        // プライバシーポリシーリンク
        findViewById(R.id.g2960_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy address is the string resource with a fixed padid query
                // parameter appended, opened through the same browser dialog helper as the license
                // link.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_toyo_renta_web_each_privacy_policies) + "?padid=ag270_menu_privacypolicy");
                AppUtils.showBrowserDialog(G2960_AttentionActivity.this, uri);
            }
        });
    }

}
