/*
 * Base screen for subclasses that show a web page in a WebView. It opens tel and mailto links
 * natively and closes the screen on a listed set of exit URLs. onCreate enables JavaScript, DOM
 * storage and multiple windows, and installs a chrome client that sends new-window requests to a
 * browser dialog. It also installs an SslErrorWebClient subclass that toggles the progress bar and
 * routes every overridable navigation through handleUrl. Back presses, the header close button and
 * the exit URLs all leave through clearCookiesAndFinish, which finishes only after the WebView
 * cookie store has been emptied. postWithParams uses webView, so it needs onCreate to have run.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.web.SslErrorWebClient;

import java.util.Map;
import java.util.Set;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.apache.commons.lang3.StringUtils;

public abstract class WebViewActivity extends BaseActivity {
    /**
     * Protected so subclasses can load pages into it; null until onCreate assigns it.
     */
    protected WebView webView;
    private ProgressBar progressBar;

    /**
     * Enabled from the start and registered in onCreate, so system back never walks WebView
     * history; it always clears cookies and closes the screen.
     */
    private OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            clearCookiesAndFinish();
        }
    };

    /**
     * Returning true stops the WebView from loading the URL; false lets it load. The tel and
     * mailto checks match the scheme only at the start of the URL.
     */
    protected boolean handleUrl(String url) {
        // Tel
        if (url.startsWith("tel:")) {
            AppUtils.showPhoneDialog(this, Uri.parse(url));
            return true;
        }

        // Mail
        if (url.startsWith("mailto:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.debug("e=" + e.getMessage());
            }
            return true;
        }

        // リロードをしないURLかチェック.
        String[] dontReloadUrls = getResources().getStringArray(R.array.webview_dont_reload_urls);
        for (String reloadUrl : dontReloadUrls) {
            // Exact match of the fixed site prefix plus each array entry. An entry "done" matches
            // only the prefix followed by "done", so the same page with a query string or trailing
            // slash is not caught and loads normally.
            if (("https://carhire.example/" + reloadUrl).equals(url)) {
                clearCookiesAndFinish();
                return true;
            }
        }

        return false;
    }

    /**
     * removeAllCookies is asynchronous, so finish runs from its callback and the screen closes
     * only after removal completes; the Boolean it reports is ignored.
     */
    protected void clearCookiesAndFinish() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(this::onCookiesRemoved);
    }

    private void onCookiesRemoved(Boolean value) {
        finish();
    }

    /**
     * Subclass hook: returning true for a URL keeps the progress bar visible after that page
     * finishes; the default hides it after every page.
     */
    protected boolean shouldKeepProgress(String url) {
        return false;
    }

    /**
     * Builds a form-encoded body from params and posts it to url. The caller's map is modified in
     * place, and its keys must be Strings or the cast in the loop throws. memberId and accessToken
     * are added only when setAutoParams is true and a login id exists.
     */
    protected void postWithParams(Map params, String url, Boolean setAutoParams) {
        ToyoRentaPreference preference = ToyoRentaApplication.getPreference();
        boolean hasLoginId = ToyoRentaApplication.getInstance().hasLoginId();

        Uri.Builder builder = new Uri.Builder();

        // パラメータを追加.
        if (setAutoParams && hasLoginId) {
            params.put("memberId", preference.getLoginId());
            params.put("accessToken", preference.getAccessToken());
        }
        // Always added, replacing any caller values under the same keys, so the body always has at
        // least these pairs.
        params.put("OS", "android");
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("appVersion", ToyoRentaApplication.getAppVersionName());

        // ビルダを使って自前でエンコードしてPOSTリクエストのパラメータを作っています
        for (Map.Entry e : ((Set<Map.Entry>) params.entrySet())) {
            // エントリのパラメータを取り込む。値が null の場合はnullにする.
            String key = (String) e.getKey();

            String value;
            if (e.getValue() == null) {
                value = null;
            } else {
                value = e.getValue().toString();
            }

            // 空でない場合のみ追加する.
            if (StringUtils.isNotEmpty(value)) {
                builder.appendQueryParameter(key, value);
            }
        }

        // getEncodedQuery gives the percent-encoded key=value&key=value form; for example, a value
        // "A B" becomes A%20B. Because the result is plain ASCII, the default charset used by
        // getBytes does not change it.
        webView.postUrl(url, builder.build().getEncodedQuery().getBytes());
    }

    protected void setupCloseButton() {
        findViewById(R.id.button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button leaves the same way as back, clearing cookies before finishing.
                clearCookiesAndFinish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_web_view);

        setupCloseButton();

        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With multiple windows supported, links that ask for a new window reach onCreateWindow
        // instead of loading in this view.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // The hit-test extra is the link URL under the touch; any exception, such as
                    // from a missing extra, is only logged. Returning false tells the WebView that
                    // no window was created, so nothing loads here.
                    String url = view.getHitTestResult().getExtra();
                    AppUtils.showBrowserDialog(WebViewActivity.this, Uri.parse(url));
                } catch (Exception e) {
                    Logger.debug("e=" + e.getMessage());
                }

                return false;
            }
        });
        webView.setWebViewClient(new SslErrorWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Progress stays visible only for URLs the subclass names through
                // shouldKeepProgress.
                if (!shouldKeepProgress(url)) {
                    hideProgress();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on each page start; onPageFinished or onReceivedError hides it again.
                showProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This callback also fires for failed subresources, so a broken image or script
                // hides the bar too.
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true from handleUrl cancels the load; subclasses extend the rules by
                // overriding handleUrl.
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.proceed("", "");
            }
        });

        // Bound to this activity's lifecycle, so the callback is dropped when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
