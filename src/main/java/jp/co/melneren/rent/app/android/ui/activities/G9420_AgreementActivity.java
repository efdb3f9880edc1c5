/*
 * Shows the policy page named by url_webview_payment_policy in a WebView, under a header that
 * offers only close. Its controls are back, forward, reload and a progress bar. The web client
 * shows the progress bar when a page starts and hides it when the page finishes; at that point it
 * enables and fades the back and forward icons to match the WebView history. Link clicks never
 * load in the view: URLs containing "tel:" open the phone dialog and all others are ignored. The
 * system back key walks back through history and closes the screen when none is left.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.web.SslErrorWebClient;

import jp.co.melneren.rent.app.android.R;

import app.base.BaseActivity;

import app.util.AppUtils;

public class G9420_AgreementActivity extends BaseActivity {

    private ProgressBar progressBar;
    /**
     * Alphas for the enabled and disabled navigation icons; both icons start disabled at 0.3 until
     * the first page finishes.
     */
    private final float enabledAlpha = 1.0f;
    private final float disabledAlpha = 0.3f;
    /**
     * Registered at the end of onCreate with this activity as lifecycle owner; it passes null
     * because onClickGoBack never reads its view.
     */
    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onClickGoBack(null);
        }
    };

    /**
     * Takes a View so it can serve as a click handler; goes back in history when possible,
     * otherwise finishes the screen.
     */
    public void onClickGoBack(View v) {
        WebView webView = findViewById(R.id.webview);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Does nothing when there is no forward history.
     */
    public void onClickGoForward(View v) {
        WebView webView = findViewById(R.id.webview);
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void onClickReload(View v) {
        WebView webView = findViewById(R.id.webview);
        webView.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g9400_agreement);

        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title))
                .setText(R.string.g9015_item_0_3);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button))
                .setText(R.string.header_close);
        // Hides the right header button; close is the only header action.
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);;

        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progress);
        ImageView goBack = findViewById(R.id.go_back);
        goBack.setEnabled(false);
        goBack.setAlpha(disabledAlpha);
        ImageView goForward = findViewById(R.id.go_forward);
        goForward.setEnabled(false);
        goForward.setAlpha(disabledAlpha);
        WebView webView = findViewById(R.id.webview);
        // JavaScript is enabled for the loaded policy page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SslErrorWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                ImageView goBack = findViewById(R.id.go_back);
                // Enabled state and alpha are recomputed after each finished load, because the
                // history may have changed.
                goBack.setEnabled(view.canGoBack());
                if (view.canGoBack()) {
                    goBack.setAlpha(enabledAlpha);
                } else {
                    goBack.setAlpha(disabledAlpha);
                }
                ImageView goForward = findViewById(R.id.go_forward);
                goForward.setEnabled(view.canGoForward());
                if (view.canGoForward()) {
                    goForward.setAlpha(enabledAlpha);
                } else {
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
                if (request.getUrl().toString().indexOf("tel:") > -1) {
                    AppUtils.showPhoneDialog(G9420_AgreementActivity.this, request.getUrl());
                }
                // Returning true cancels every link navigation, tel: ones included; indexOf
                // matches "tel:" anywhere in the URL, not only as the scheme.
                return true;
            }
        });

        // The base host string is joined with the path stored in the string resource.
        webView.loadUrl("https://web.example" + getString(R.string.url_webview_payment_policy));

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }
}
