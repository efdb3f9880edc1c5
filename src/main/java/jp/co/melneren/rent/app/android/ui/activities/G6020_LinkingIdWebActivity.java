/*
 * Shows a service web page in a WebView for account linking, posting the authorization code, its
 * verifier and the redirect URI, plus parameters chosen by the registration type. The WebView
 * client watches navigations. The register return URL, like a back press, reads memberId and
 * accessToken from cookies, removes all cookies and links the account, while listed paths clear
 * cookies and finish as canceled. Linking stores the token and refreshes the customer record; when
 * the member id differs from the stored login, it first wipes local data, stores the new id, and
 * fetches notices and reservations. navigationBlocked is set on back and cleared by
 * onDialogAction, and in between it stops navigation and repeated back presses.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;

import app.api.CustomerApi;
import app.base.BaseActivity;
import app.dialog.ProgressDialog;
import app.net.JsonResponseHandler;
import app.web.SslErrorWebClient;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.json.JSONObject;

/**
 * 【共通】アカウント連携（Web画面） G6.2.0
 * アカウント連携のためWebViewを表示する。
 */
public class G6020_LinkingIdWebActivity extends BaseActivity {

    private WebView webView;

    /**
     * Authorization code and verifier taken from the launch intent; loadLinkPage posts both to the
     * web page together with the shared redirect URI.
     */
    private String code;

    private String codeVerifier;

    /**
     * Selects the page and the extra POST parameters in loadLinkPage.
     */
    private RegistrationType registrationType;

    private ProgressBar progressBar;

    /**
     * Set by linkMemberAccount: false when the cookie memberId equals the stored login id, true
     * otherwise; it is returned with a successful result.
     */
    private boolean isNewMemberId;

    /**
     * Spinner shown during account linking and handed to both network handlers; onDialogAction
     * dismisses it when a dialog of a different class raises an action.
     */
    private ProgressDialog progressDialog;

    // true : 戻るボタン抑止
    private boolean navigationBlocked;

    /**
     * アカウントログイン区分を表す列挙。
     */
    public enum RegistrationType {

        /**
         * OneIDでログイン（通常画面遷移)
         */
        OneIdLoggedInForNormal,
        /**
         * OneIDでログイン（予約画面遷移)
         */
        OneIdLoggedInForReservation,
        /**
         * 既存レンＩＤ利用
         */
        HasRentId,
        /**
         * OneID新規登録
         */
        OneIdRegistration
    }

    /**
     * アカウント連携ログイン結果種別
     */
    public enum LinkIdResult {
        /**
         * 処理正常
         */
        LinkIdSucceed,
        /**
         * 処理キャンセル
         */
        LinkIdCanceled
    }

    /**
     * G6.2.0 アカウント連携(WebView)
     *
     * @param context           コンテキスト
     * @param registrationType  アカウントログイン区分を表す列挙
     * @param code              認証コード
     * @param codeVerifier      codeVerifier
     */
    public static Intent createIntent(Context context, RegistrationType registrationType,
                                      String code, String codeVerifier) {
        // The code and verifier are expected to be the values returned by the authorization
        // activity.
        Intent activity = new Intent(context, G6020_LinkingIdWebActivity.class);
        activity.putExtra("INTENT_EXTRA_REGISTRATION_TYPE", registrationType);
        activity.putExtra("INTENT_EXTRA_CODE", code);
        activity.putExtra("INTENT_EXTRA_CODE_VERIFIER", codeVerifier);
        return activity;
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * 連携キャンセル
     */
    private void finishWithCanceled() {
        // アカウント連携のキャンセルとして呼び出し元に戻す
        Intent intent = new Intent();
        // As in the authorization activity, cancel is reported through the extra while the result
        // code is RESULT_OK.
        intent.putExtra("G6020_LINK_ID_RESULT_TYPE", LinkIdResult.LinkIdCanceled);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * アカウント連携成功
     */
    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("G6020_LINK_ID_RESULT_TYPE", LinkIdResult.LinkIdSucceed);
        intent.putExtra("G6020_LINK_ID_RESULT_IS_NEW_MEMBER_ID", isNewMemberId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g6020_linking_id_web_view);
        // set header
        View header = findViewById(R.id.g6020_linking_header);
        TextView title = header.findViewById(R.id.title);
        title.setText(R.string.label_id_083_link_id_web);
        header.findViewById(R.id.logo).setVisibility(View.INVISIBLE);
        // Tapping the title acts like back and goes through backPressCallback.
        header.findViewById(R.id.title).setOnClickListener((view) -> {
            onCloseClick(view);
        });
        // get param
        Intent intent = getIntent();
        if (intent != null) {
            registrationType = (RegistrationType) intent.getSerializableExtra("INTENT_EXTRA_REGISTRATION_TYPE");
            code = intent.getStringExtra("INTENT_EXTRA_CODE");
            codeVerifier = intent.getStringExtra("INTENT_EXTRA_CODE_VERIFIER");
            // create progressbar
            progressBar = findViewById(R.id.bar);
            // Code For WebView Setting Start
            webView = findViewById(R.id.g6020_webView);
            // JavaScript and multiple windows are enabled so that pages asking for a new window
            // reach onCreateWindow below.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {
                // 新しいウィンドウを開いた時のイベント。
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    try {
                        // 押下したリンク先のURLを取得します。
                        String url = view.getHitTestResult().getExtra();
                        // ブラウザアプリで開きます。
                        AppUtils.showBrowserDialog(G6020_LinkingIdWebActivity.this, Uri.parse(url));

                    } catch (Exception e) {
                        Logger.debug("e=" + e.getMessage());
                    }
                    // Returning false creates no new WebView window; the link target from the last
                    // hit test goes to the browser dialog instead, and any exception there is only
                    // logged.
                    return false;
                }

            });
            webView.setWebViewClient(new SslErrorWebClient() {
                /**
                 * 遷移先URLをアプリ側で処理するか判定する
                 *
                 * @param  url   URI
                 * @return 遷移を抑止する場合はtrue
                 */
                private boolean shouldHandleUrl(String url) {

                    // While navigation is blocked after back, every navigation is suppressed so
                    // the page cannot move while cookies are read.
                    if (isNavigationBlocked(G6020_LinkingIdWebActivity.this)) {
                        // 戻るボタン押下後の遷移を抑止
                        return true;
                    }

                    // アプリ連携ページから戻るURLかチェック
                    if (("https://service.example/" + getString(R.string.register_rent_id)).equals(url)) {
                        // The return URL must equal the service base plus the register_rent_id
                        // string exactly, so a query string or a trailing slash lets the page load
                        // normally.
                        triggerWebCookieLink();
                        return true;
                    }
                    // リストにあるURLの場合はCookieを削除してキャンセル扱い
                    // それ以外のURL（他のページ）への遷移は可
                    for (String path: getResources().getStringArray(R.array.allow_navigate_url_list)) {
                        // Each listed path ends the flow as canceled, but only after cookies are
                        // cleared, because onCookiesCleared runs in the removal callback.
                        if (("https://service.example/" + path).equals(url)) {
                            // Cookieを削除してからキャンセル終了する
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookies(t -> onCookiesCleared(t));
                            return true;
                        }
                    }
                    // Any other URL loads inside the WebView.
                    return false;
                }

                /**
                 * Cookie削除完了時の処理
                 *
                 * @param  done 削除結果
                 */
                private void onCookiesCleared(Boolean done) {
                    // キャンセルとして終了
                    notifyCanceled(G6020_LinkingIdWebActivity.this);
                }

                /**
                 * ProgressBarを表示する
                 */
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    getProgressBar(G6020_LinkingIdWebActivity.this).setVisibility(View.VISIBLE);
                }

                /**
                 * ProgressBarを非表示にする
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    getProgressBar(G6020_LinkingIdWebActivity.this).setVisibility(View.GONE);
                }

                /**
                 * 画面遷移があるタイミングで呼び出す
                 *
                 * @return 画面遷移を抑止するかどうか
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldHandleUrl(request.getUrl().toString());
                }

                /**
                 * 画面ロード時のエラーをハンドリング
                 */
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // A load error only hides the bar; the page stays and the flow keeps waiting
                    // for a matching URL or a back press.
                    getProgressBar(G6020_LinkingIdWebActivity.this).setVisibility(View.GONE);
                }

            });
            // Code For WebView Setting End
            loadLinkPage();
            // Registered with this activity as lifecycle owner, and only when the launch intent
            // exists.
            getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        }
    }

    @Override
    public void onDialogAction(DialogInterface dialogInterface, DialogFragment dialogFragment) {
        super.onDialogAction(dialogInterface, dialogFragment);
        // The spinner is recognised by class: an action from a dialog of any other class dismisses
        // it and clears navigationBlocked, so back can start the cookie read again after a failed
        // link.
        if (null != progressDialog && progressDialog.getClass() != dialogFragment.getClass()) {
            // 別のダイアログが表示された場合はスピナーを閉じる
            Logger.debug("【ダイアログライフサイクル】スピナー非表示処理を行います。："
                    + "dialogInterface=" + dialogInterface + ", dialogFragment=" + dialogFragment);
            progressDialog.dismiss();
            // An error dialog closed lets back end the flow again.
            setNavigationBlocked(this, false);
        }
    }

    /**
     * 閉じるボタン押下
     * @param view 送信元View
     */
    private void onCloseClick(View view) {
        // 戻る操作として処理
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * 戻るボタン関連
     */
    private OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // The first back press blocks further back presses and WebView navigation, then reads
            // the cookies; repeat presses are ignored until onDialogAction clears the flag. Back
            // never pops the activity directly.
            if (isNavigationBlocked(G6020_LinkingIdWebActivity.this)) {
                return;
            }
            setNavigationBlocked(G6020_LinkingIdWebActivity.this, true);
            triggerWebCookieLink();
        }
    };

    /**
     * Static helpers that give the anonymous WebView client and back callback access to the
     * activity's fields and cancel path.
     */
    static boolean isNavigationBlocked(G6020_LinkingIdWebActivity activity) {
        return activity.navigationBlocked;
    }

    static ProgressBar getProgressBar(G6020_LinkingIdWebActivity activity) {
        return activity.progressBar;
    }

    static void setNavigationBlocked(G6020_LinkingIdWebActivity activity, boolean navigationBlocked) {
        activity.navigationBlocked = navigationBlocked;
    }

    static void notifyCanceled(G6020_LinkingIdWebActivity activity) {
        activity.finishWithCanceled();
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * WebViewページ読み込み
     */
    private void loadLinkPage() {
        ToyoRentaPreference preference = ToyoRentaApplication.getPreference();
        // The builder holds only query parameters; its encoded query becomes the form body of the
        // POST, e.g. code=abc&code_verifier=xyz&redirect_uri=..., with each value percent-encoded.
        Uri.Builder builder = new Uri.Builder();
        // 認証コードをWeb画面に伝える
        builder.appendQueryParameter("code", code);
        // codeVerifierをWeb画面に伝える
        builder.appendQueryParameter("code_verifier", codeVerifier);
        // redirect_uriをWeb画面に伝える
        builder.appendQueryParameter("redirect_uri", G6010_LinkingIdOneIdAuthorizationActivity.getRedirectUri(this));
        // 起動するWebパスを設定
        String webUrl = "";
        // 「動作コード」に応じてパラメータ付与
        switch (registrationType) {
            // OneIDログイン済み(通常画面遷移)
            case OneIdLoggedInForNormal:
                // アプリケーションIDを渡す
                builder.appendQueryParameter("applicationId", String.valueOf(preference.getApplicationId()));
                webUrl = "https://service.example/" + getString(R.string.login_one_id_normal);
                break;
            // レンID利用済み
            case HasRentId:
                // ログインレンIDをmemberIdとして渡す
                builder.appendQueryParameter("memberId", preference.getLoginId());
                // アクセストークンをaccessTokenに渡す
                builder.appendQueryParameter("accessToken", preference.getAccessToken());
                // Only HasRentId sends memberId and accessToken from preferences; the other three
                // types send the application id instead.
                webUrl = "https://service.example/" + getString(R.string.customer_info);
                break;
            // OneIDログイン済み(予約画面遷移)
            case OneIdLoggedInForReservation:
                // アプリケーションIDを渡す
                builder.appendQueryParameter("applicationId", String.valueOf(preference.getApplicationId()));
                webUrl = "https://service.example/" + getString(R.string.register_or_reserve_one_id);
                break;
            // OneID新規登録
            case OneIdRegistration:
                // アプリケーションIDを渡す
                builder.appendQueryParameter("applicationId", String.valueOf(preference.getApplicationId()));
                webUrl = "https://service.example/" + getString(R.string.register_or_reserve_one_id_link);
                break;
        }
        // Webページ表示
        Logger.debug("load Request. url=" + webUrl);
        // 接続先のURI、Post送信のデータを設定しPOSTコマンドが実行される。
        webView.postUrl(webUrl, builder.build().getEncodedQuery().getBytes());
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * WebViewのCookieからログイン情報を取得して連携
     */
    private void triggerWebCookieLink() {
        // Reached from the back callback and from the register return URL; both paths end in
        // onCookiesRead.
        readAndClearCookies(this::onCookiesRead);
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * WebViewからCookies読み取り
     */
    private void readAndClearCookies(AuthCallback callback) {
        // Cookies are read for the WebView's current URL, so only cookies visible to that page are
        // found.
        String cookies = CookieManager.getInstance().getCookie(webView.getUrl());
        if (null == cookies) {
            // クッキーなし
            callback.onCredentials(null, null);
            // With no cookie string the callback fires at once with nulls and nothing is removed;
            // onCookiesRead then cancels.
            return;
        }
        String memberId = null;
        String accessToken = null;
        for (String cookie : cookies.split(";")) {
            // The limit of 2 keeps '=' inside values: memberId=123; accessToken=ab=c yields 123
            // and ab=c after trimming. A name seen twice keeps its last value, and parts without
            // '=' are skipped.
            String[] tokens = cookie.split("=", 2);
            if (tokens.length > 1) {
                Logger.debug("cookie.name: " + tokens[0].trim());
                if ("memberId".equals(tokens[0].trim())) {
                    // メンバーIDを取得
                    memberId = tokens[1].trim();
                } else if ("accessToken".equals(tokens[0].trim())) {
                    // アクセストークンを取得
                    accessToken = tokens[1].trim();
                }
            }
        }
        // Cookieを削除してから結果を通知
        final String finalMemberId = memberId;
        // Copied into final locals because the lambda may capture only effectively final
        // variables.
        final String finalAccessToken = accessToken;
        // All cookies are removed before the credentials are passed on, so the callback runs
        // later, from the removal completion.
        CookieManager.getInstance().removeAllCookies(v -> {
            callback.onCredentials(finalMemberId, finalAccessToken);
        });
    }

    private interface AuthCallback {
        /**
         * Delivers the cookie values; either may be null.
         */
        void onCredentials(String memberId, String accessToken);
    }

    private void onCookiesRead(String memberId, String accessToken) {
        // Both values are required; a missing one is treated as a cancel, not as an error.
        if ((null == memberId) || (null == accessToken)) {
            // ログインIDもしくはアクセストークンどちらかない場合はキャンセルとして終了
            finishWithCanceled();
        } else {
            // アカウント連携処理
            onLinkSucceeded(memberId, accessToken);
        }
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * アカウント連携切り替え完了
     *
     * @param memberId    ログインID
     * @param accessToken アクセストークン
     */
    private void onLinkSucceeded(String memberId, String accessToken) {
        Logger.debug("link success!! memberId: " + memberId);
        // Success is reported through finishWithSuccess only after the chain in linkMemberAccount
        // calls back.
        linkMemberAccount(memberId, accessToken, () -> finishWithSuccess());
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * アカウント切り替え処理を行う。
     *
     * @param newMemberId ログインID
     * @param callback    完了通知
     */
    private void linkMemberAccount(String newMemberId, String accessToken, CompletionCallback callback) {
        String oldMemberId = ToyoRentaApplication.getPreference().getLoginId();
        Logger.debug("newMemberId: " + newMemberId + " oldMemberId: " + oldMemberId);
        // スピナー表示
        progressDialog = ProgressDialog.newInstance("ログイン時スピナー表示");
        // The spinner is shown before either branch and passed on to the network handlers.
        progressDialog.show(getSupportFragmentManager(), ProgressDialog.class.getName());
        // WebViewで取得したレンIDと既存のレンIDが同一かチェック(同一でもアクセストークンは上書きしておく)
        if ((null != newMemberId) && newMemberId.equals(oldMemberId)) {
            // Same member: only the access token is replaced and local data is kept, then the
            // customer record is fetched.
            isNewMemberId = false;
            ToyoRentaApplication.getPreference().setAccessToken(accessToken);
            registerMember(newMemberId, callback);
            return;
        }
        // A different member, or a null id, is treated as new: local data is wiped before the new
        // id and token are stored.
        isNewMemberId = true;
        // 新しいレンIDに変更
        resetAppState(); // データクリア
        ToyoRentaApplication.getPreference().setLoginId(newMemberId);
        ToyoRentaApplication.getPreference().setAccessToken(accessToken);
        // New-member chain order: notices, then reservations through refreshAndComplete, then the
        // customer record through registerMember, then the completion callback; each step starts
        // inside the previous step's response handler.
        DeviceHelper.fetchNotices(this, false, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int statusCode, Object json) {
                // Casts the response to JSONObject; handleJson looks at neither status nor body
                // and only continues the chain.
                handleJson(statusCode, (JSONObject)json);
            }

            @Override
            public void handleJson(int statusCode, JSONObject json) {
                // 予約データを更新してから会員情報を取得
                refreshAndComplete(newMemberId, () -> {
                    registerMemberAndComplete(newMemberId, callback);
                });
            }
            private void registerMemberAndComplete(String newMemberId, CompletionCallback callback) {
                // 会員情報取得
                registerMember(newMemberId, callback);
            }
        }.withProgressFragment(progressDialog));
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * 会員情報を取得
     *
     * @param memberId 会員ID
     * @param callback 完了通知
     */
    private void registerMember(String memberId, CompletionCallback callback) {
        // Used by both branches of linkMemberAccount; the customer response is applied through
        // applyCustomerData, then the callback runs if one was given.
        CustomerApi customerApi = new CustomerApi();
        customerApi.getCustomer(memberId, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject json) {
                // 取得結果を反映
                customerApi.applyCustomerData(G6020_LinkingIdWebActivity.this.getSupportFragmentManager(), json);
                if (null != callback) {
                    callback.onComplete();
                }
            }
        }.withProgressFragment(progressDialog));
    }

    private interface CompletionCallback {
        void onComplete();
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * アプリ内キャッシュを削除
     */
    private void resetAppState() {
        // カスタマー情報をクリア
        ToyoRentaApplication.getInstance().clearUserSession();
        // Clears the user session, scheduled reservation alarms, stored reservations and device
        // data, and sets the makingReserveData config value to null; refreshAndComplete later
        // re-registers alarms from the newly fetched reservations.
        ReserveNotificationScheduler.cancelAllNotifications(); // 予約設定されたアラームをクリア
        // 予約データを削除
        ReserveDataQuery.deleteAll();
        // デバイス情報をクリア
        DeviceHelper.deleteAll();
        // アプリ内設定値をクリア
        ToyoRentaApplication.getPreference().setConfigValue(null, "makingReserveData");
    }

    /**
     * 【共通】アカウント連携（Web画面） G6.2.0
     * 予約データを更新
     *
     * @param memberId 会員ID（未使用）
     * @param callback 完了通知
     */
    private void refreshAndComplete(final String memberId, final CompletionCallback callback) {
        // memberId is not used; on any response, whatever the status code, all reservation alarms
        // are registered again before the callback completes.
        ReserveDataQuery.fetchReservations(this, true, false, (statusCode, response) -> {
            // アラーム更新
            AppUtils.registerAllReserveAlarms();
            // 完了通知
            if (null != callback) {
                callback.onComplete();
            }
        });
    }
}
