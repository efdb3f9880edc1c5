/*
 * Shows the privacy policy page in an in-app WebView with a header close button,
 * back/forward/reload controls and a progress bar. onCreate sets up the header and starts both
 * arrow buttons disabled and dimmed. It then installs a WebViewClient that shows the progress bar
 * when a page starts, hides it and re-checks the arrows when a page finishes, and controls link
 * handling. Finally it loads the page and registers the back-press callback. The system back key
 * and the on-screen back control share onClickGoBack, which steps back through WebView history
 * before closing the screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

import app.web.SslErrorWebClient;

import jp.co.melneren.rent.app.android.R;

import app.base.BaseActivity;

import app.util.AppUtils;

/**
 * プライバシーポリシー画面
 */
public class G9430_AgreementActivity extends BaseActivity {

    /**
     * ローディング
     */
    private ProgressBar progressBar;
    /**
     * Alpha values for the arrow buttons: full opacity when a history step is possible, 0.3 when
     * it is not.
     */
    private final float enabledAlpha = 1f;
    private final float disabledAlpha = 0.3f;

    /**
     * Enabled from construction and tied to this activity's lifecycle in onCreate, so while the
     * screen is started a back press goes through onClickGoBack instead of closing the activity
     * directly.
     */
    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onClickGoBack(null);
        }
    };

    /**
     * Goes one page back in the WebView if it has history, otherwise finishes the activity; the
     * view argument is not read, which lets the back callback pass null.
     */
    public void onClickGoBack(View view) {
        WebView webView = findViewById(R.id.webview);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    public void onClickGoForward(View view) {
        WebView webView = findViewById(R.id.webview);
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }
    public void onClickReload(View view) {
        WebView webView = findViewById(R.id.webview);
        webView.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g9400_agreement);

        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g9015_item_0_5);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_close);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progress);
        ImageView goBack = findViewById(R.id.go_back);
        // Both arrows start disabled because nothing has loaded yet; onPageFinished is the only
        // place that re-enables them.
        goBack.setEnabled(false);
        goBack.setAlpha(disabledAlpha);
        ImageView goForward = findViewById(R.id.go_forward);
        goForward.setEnabled(false);
        goForward.setAlpha(disabledAlpha);

        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new SslErrorWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                ImageView goBack = findViewById(R.id.go_back);
                goBack.setEnabled(view.canGoBack());
                if (view.canGoBack()) {
                    goBack.setAlpha(enabledAlpha);
                }
                else {
                    goBack.setAlpha(disabledAlpha);
                }
                ImageView goForward = findViewById(R.id.go_forward);
                goForward.setEnabled(view.canGoForward());
                if (view.canGoForward()) {
                    goForward.setAlpha(enabledAlpha);
                }
                else {
                    goForward.setAlpha(disabledAlpha);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both branches return true, so the WebView never follows a link itself; a URL
                // containing "tel:" anywhere is handed to the phone dialog, and any other URL is
                // dropped.
                if (request.getUrl().toString().indexOf("tel:") > -1) {
                    // 電話アプリ起動以外は無効にする
                    AppUtils.showPhoneDialog(G9430_AgreementActivity.this, request.getUrl());
                    return true;
                }
                return true;
            }
        });
        // The page path comes from a string resource and is appended to the fixed scheme and host.
        webView.loadUrl("https://carhire.example" + getString(R.string.url_webview_privacy_policy));

        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        onBackPressedDispatcher.addCallback(this, backPressedCallback);

    }
}
