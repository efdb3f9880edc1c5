/*
 * Builds an OpenID Connect authorization request with PKCE and a random nonce, then waits for the
 * app's redirect URI to come back as a new intent and returns the outcome to the caller. onCreate
 * reads the request type and starts the request. onNewIntent passes the redirect to
 * handleRedirect, which checks the state against the nonce and finishes with the code and the
 * verifier. onResume turns a return that brought no redirect into a cancel. Each of the three
 * result paths sets RESULT_OK, so callers must read the AuthOneIdResult extra rather than the
 * result code.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import app.base.AppLinkChecker;
import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;

/**
 * 【共通】アカウント連携（OAuth 2.0 / OpenID Connect 認可コードフロー） G6.1.0
 * OneID を用いた認証画面を起動し、リダイレクトURLから認証コードを取得する。
 */
public class G6010_LinkingIdOneIdAuthorizationActivity extends BaseActivity {

    // new OneId request type
    private OneIdRequestType requestType;

    // nonce/state
    private String nonce;

    // code_verifier
    private String codeVerifier;

    // fired authorization intent
    private boolean authStarted;

    // auth result
    private boolean responseReceived;

    // onResume() fired first
    private boolean firstResume = true;

    /**
     * ログイン・アカウント作成の区分を表す列挙。
     */
    public enum OneIdRequestType {
        /**
         * startAuthorization maps Create to prompt=create and Login to prompt=login in the
         * authorization request.
         */
        Create, // account create
        Login // login/join
    }

    /**
     * 取得した認証・認可コードの戻り値種別。
     */
    public enum AuthOneIdResult {
        AuthOneIdSucceed, // 認証・認可コード取得処理正常系復帰
        AuthOneIdFailed, // 認証・認可コード取得処理異常系復帰
        AuthOneIdCanceled // 認証・認可コード取得処理キャンセル
    }

    /**
     * 【共通】アカウント連携（OAuth 2.0 / OpenID Connect 認可コードフロー） G6.1.0
     * 起動 Intent の作成
     *
     * @param context 起動元コンテキスト
     * @param requestType OneID の作成タイプ
     * @return 起動 Intent
     */
    public static Intent createIntent(Context context, OneIdRequestType requestType) {
        // Only the request type travels as an extra; the nonce and verifier are generated inside
        // this activity, never supplied by the caller.
        Intent intent = new Intent(context, G6010_LinkingIdOneIdAuthorizationActivity.class);
        intent.putExtra("INTENT_EXTRA_ONE_ID_REQUEST", requestType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get intent extra
        Intent intent = getIntent();
        if (intent != null) {
            // Intentがない場合、またはデータURIが設定されている場合は終了する
            if (null == intent.getData()) {
                // 動作コードを取得
                requestType = (OneIdRequestType) intent.getSerializableExtra("INTENT_EXTRA_ONE_ID_REQUEST");
            } else {
                finish();
            }
        } else {
            finish();
        }
        // start oauth process
        if (null == savedInstanceState) {
            // Runs only when savedInstanceState is null, so a recreated instance does not generate
            // a second nonce and verifier.
            if (!startAuthorization()) {
                // 認可リクエストを開始できない場合はエラー表示
                showErrorDialog(R.string.dialog_message_id_non_install);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // レスポンスがなかったらキャンセル(戻る・ホームボタンなどを想定)
        if (!firstResume && !responseReceived && authStarted) {
            // The first onResume follows onCreate and is skipped through firstResume. A later
            // resume with authStarted still true and no redirect handled since the previous resume
            // means the user came back by back or home, so the flow is reported as canceled;
            // clearing authStarted keeps this from firing twice.
            authStarted = false;
            finishWithCanceled();
        }
        firstResume = false;
        // Android delivers onNewIntent before onResume, so a redirect handled just before this
        // resume has already set responseReceived; resetting it here makes each resume judge only
        // the intent that came right before it.
        responseReceived = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // レスポンスがあった
        if (authStarted) {
            // The data URI is handled only while a request is outstanding; any other new intent
            // ends the flow as canceled.
            handleRedirect(intent.getData().toString());
        } else {
            finishWithCanceled();
        }
    }

    /**
     * リダイレクト処理。
     *
     * @param uriString リダイレクトURI
     */
    private void handleRedirect(String uriString) {
        if (!uriString.startsWith(getRedirectUri(this))) {
            return;
        }
        // got response
        responseReceived = true;
        // get auth code
        String code = parseAuthCode(uriString);
        // A null code covers an error parameter, a missing state or code, and a state that differs
        // from the nonce; each shows the error dialog, whose button finishes as failure.
        if (null != code) {
            finishWithCode(code);
        } else {
            // 認証コード取得失敗時はエラー表示
            showErrorDialog(R.string.dialog_message_id_1_description_3);
        }
    }

    /**
     * 認可リクエストを開始。
     *
     * @return 開始できたらtrue
     */
    private boolean startAuthorization() {
        // A null type, as when the extra is missing, counts as unable to start, and onCreate turns
        // that into the error dialog.
        if (null == requestType) {
            return false;
        }
        Uri uri = null;
        // 作成かログインかでパラメータ分ける
        switch (requestType) {
            case Create:
                uri = buildAuthorizeUri("create"); // アカウント作成
                break;
            case Login:
                uri = buildAuthorizeUri("login"); // ログイン
                break;
        }
        // authStarted is set only when the checker reports the URI can be opened, so only then do
        // onResume and onNewIntent treat later intents as responses.
        AppLinkChecker linkChecker = new AppLinkChecker(this);
        // 認可URIを開けた場合
        if (linkChecker.canOpen(uri)) {
            authStarted = true;
            return true;
        }
        return false;
    }

    /**
     * 戻り値部品作成処理
     *
     * @param result 認証・認可コード取得処理の戻り種別
     * @return 復帰情報
     */
    private Intent createResultIntent(AuthOneIdResult result) {
        // All three finish paths build their result here, so the result type is always stored
        // under G6010_AUTH_RESULT_TYPE.
        Intent intent = new Intent();
        // 結果を格納
        intent.putExtra("G6010_AUTH_RESULT_TYPE", result);
        return intent;
    }

    /**
     * code を取得してアクティビティを正常終了。
     *
     * @param code 認証コード
     */
    private void finishWithCode(String code) {
        // 認証成功として呼び出し元に戻す
        Intent intent = createResultIntent(AuthOneIdResult.AuthOneIdSucceed);
        // 認証コードを含める
        intent.putExtra("G6010_CODE", code);
        // codeVerifierを含める
        intent.putExtra("G6010_CODE_VERIFIER", codeVerifier);
        // The verifier is returned with the code because it must accompany the code in the token
        // exchange; the challenge sent earlier was its hash.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 認証エラーダイアログ表示
     */
    private void showErrorDialog(int resId) {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = getString(resId);
        // Pressing the button ends the activity with AuthOneIdFailed through finishWithFailure.
        dialog.buttonListener = ((view) -> {
            onErrorDialogDismissed(view);
        });
        dialog.show(getSupportFragmentManager(), "G6010_LinkingIdOneIdAuthorizationActivity");
    }

    /**
     * エラーダイアログのボタン押下時処理
     *
     * @param view 送信元ビュー
     */
    private void onErrorDialogDismissed(View view) {
        // 認証失敗として終了する
        finishWithFailure();
    }

    /**
     * 【共通】OneID(OpenID Connect) 特有の処理メソッド群 G6.1.0
     * 認可エンドポイントのURIを組み立て。
     *
     * @param param 作成時、ログイン
     * @return 認可エンドポイントのURI
     */
    private Uri buildAuthorizeUri(String param) {
        // nonce
        nonce = AppUtils.generateRandomString(100, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789$-_.+");
        // 認証コードを取得するためのコード作成
        codeVerifier = AppUtils.generateRandomString(128, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~");
        // SHA256Codeを作成
        String sha256Code = new String(Base64.encode(AppUtils.sha256(codeVerifier), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
        // OneId認証レスポンスから認証コードを取得するためのURIを作成
        Uri.Builder builder = Uri.parse("https://auth.example/api/connect/v1/authz").buildUpon();
        // パラメータに認証コード取得フラグ
        builder.appendQueryParameter("response_type", "code");
        // クライアントID
        builder.appendQueryParameter("client_id", "YOUR_CLIENT_ID");
        // 認証レスポンスを受け取るURI
        builder.appendQueryParameter("redirect_uri", getRedirectUri(this));
        // このセッションで要求されるアクセス許可の範囲
        builder.appendQueryParameter("scope", "openid profile birthdate gender phone_full cellphone2_full address ul_session");
        // ノンス確認パラメータ(セッション管理のため)
        builder.appendQueryParameter("nonce", nonce);
        // ステートパラメータ(セッション管理のため) nonceを使い回す
        builder.appendQueryParameter("state", nonce);
        // Code Challengeの作成に用いたアルゴリズム
        builder.appendQueryParameter("code_challenge_method", "S256");
        // SHA-256 のコードチャレンジを指定
        builder.appendQueryParameter("code_challenge", sha256Code);
        // 「作成」か「ログイン」選択フラグ
        builder.appendQueryParameter("prompt", param);
        // Each call generates a new 100-character nonce and a new 128-character verifier,
        // overwriting the fields. The challenge is the 32-byte SHA-256 digest of the verifier,
        // encoded as URL-safe Base64 without padding or wrapping, which gives 43 characters, as
        // the S256 method expects. The nonce also serves as state, which parseAuthCode compares on
        // return.
        return builder.build();
    }

    /**
     * 取得したcodeを解析して復帰情報を取得。
     *
     * @param url 取得したcodeを含むURI
     * @return code 認証コードが返却されない場合はnullを返却
     */
    private String parseAuthCode(String url) {
        // このレスポンスで保持しているURIを作成
        Uri uri = Uri.parse(url);
        // An error parameter takes priority over any code present; for example
        // ?error=access_denied returns null.
        String errCode = uri.getQueryParameter("error");
        // エラー時
        if (null != errCode) {
            Logger.debug("failure response returned. error:" + errCode);
            return null;
        }
        String state = uri.getQueryParameter("state");
        String code = uri.getQueryParameter("code");

        if ((null == state) || (null == code)) {
            Logger.debug("session mismatch.");
            return null;
        }
        // stateを比較、正常なセッション実行時のみコードを返却
        if (state.equals(nonce)) {
            // Example: with nonce N, ?code=abc&state=N returns abc, while ?code=abc&state=X or a
            // missing state returns null.
            Logger.debug("success.");
            return code;
        } else {
            Logger.debug("session mismatch.");
            return null;
        }
    }

    /**
     * アプリへリダイレクトするURIを作成。
     *
     * @param context コンテキスト
     * @return 認証復帰時URI
     */
    public static String getRedirectUri(Context context) {
        // Public and static so the web activity can send the same value as redirect_uri;
        // handleRedirect matches incoming URIs by prefix against it.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(context.getString(R.string.redirect_uri_scheme));
        builder.authority(context.getString(R.string.redirect_uri_authority));
        return builder.build().toString();
    }

    /**
     * アクティビティの「異常終了」処理
     */
    private void finishWithFailure() {
        // 認証失敗として扱う
        Intent intent = createResultIntent(AuthOneIdResult.AuthOneIdFailed);
        // Failure is signalled only by the extra; the result code stays RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * アクティビティの「キャンセル」処理
     */
    private void finishWithCanceled() {
        // キャンセルしたものとして扱う
        Intent intent = createResultIntent(AuthOneIdResult.AuthOneIdCanceled);
        setResult(RESULT_OK, intent);
        finish();
    }
}
