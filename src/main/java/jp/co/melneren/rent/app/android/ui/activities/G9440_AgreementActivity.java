/*
 * Shows an agreement page in a WebView, with a header close action, back, forward and reload
 * controls, and a progress bar. onCreate sets up the header and disables both arrow buttons. It
 * then installs a chrome client that sends new-window requests to a browser dialog, and a web
 * client that toggles the progress bar and re-syncs the arrows after each page, before loading the
 * page. System back and the back arrow both step back through WebView history and finish once no
 * history is left.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import app.web.SslErrorWebClient;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;

public class G9440_AgreementActivity extends ResultForwardActivity {

    /**
     * Each alpha pairs with the enabled flag, so a disabled arrow is drawn at 30% opacity and an
     * enabled one at full opacity.
     */
    private final float enabledAlpha = 1.0f;
    private final float disabledAlpha = 0.3f;

    /**
     * Assigned in onCreate before loadUrl, so it is set before the web client's first
     * onPageStarted reads it through getProgressBar.
     */
    private ProgressBar progressBar;
    /**
     * Registered with the dispatcher at the end of onCreate, so system back walks WebView history
     * through onClickGoBack rather than closing at once.
     */
    private OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onClickGoBack(null);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g9440_activity_agreement);

        ((TextView)findViewById(R.id.header_title_bar).findViewById(R.id.header_text)).setText(R.string.i9440_header_title);
        TextView headerActionText = findViewById(R.id.header_title_bar).findViewById(R.id.header_action);
        headerActionText.setText(R.string.i9000_close_button);
        // INVISIBLE hides the icon but keeps its layout space in the header bar.
        findViewById(R.id.header_title_bar).findViewById(R.id.header_icon).setVisibility(View.INVISIBLE);
        // The header action closes the screen directly without walking the WebView history.
        findViewById(R.id.header_title_bar).findViewById(R.id.header_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9440_AgreementActivity.this.finish();
            }
        });

        progressBar = findViewById(R.id.progress_bar);

        // Both arrows start disabled because the WebView has no history before the first page
        // finishes; onPageFinished sets their real state.
        ImageView goBackButton = findViewById(R.id.go_back_button);
        goBackButton.setEnabled(false);
        goBackButton.setAlpha(disabledAlpha);

        ImageView goForwardButton = findViewById(R.id.go_forward_button);
        goForwardButton.setEnabled(false);
        goForwardButton.setAlpha(disabledAlpha);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // onCreateWindow below is only called while multiple-window support is on.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // The hit-test extra is taken from the element last touched, such as a tapped
                    // link that opens a new window. Any exception from reading or parsing it is
                    // only logged.
                    String url = view.getHitTestResult().getExtra();
                    AppUtils.showBrowserDialog(G9440_AgreementActivity.this, Uri.parse(url));

                } catch (Exception e) {
                    Logger.debug("e="+e.getMessage());
                }
                // Returning false reports that no new window was created, so the current page
                // stays put while the URL goes to the dialog.
                return false;
            }
        });

        webView.setWebViewClient(new SslErrorWebClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                getProgressBar(G9440_AgreementActivity.this).setVisibility(View.GONE);

                ImageView goBackButton = findViewById(R.id.go_back_button);
                // The enabled flag and alpha both follow canGoBack. For example, after moving from
                // page A to page B, back turns enabled at full alpha while forward stays dimmed at
                // 0.3.
                goBackButton.setEnabled(view.canGoBack());
                if(view.canGoBack()) {
                    goBackButton.setAlpha(enabledAlpha);
                }else{
                    goBackButton.setAlpha(disabledAlpha);
                }

                ImageView goForwardButton = findViewById(R.id.go_forward_button);
                goForwardButton.setEnabled(view.canGoForward());
                if(view.canGoForward()) {
                    goForwardButton.setAlpha(enabledAlpha);
                }else{
                    goForwardButton.setAlpha(disabledAlpha);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                getProgressBar(G9440_AgreementActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // tel: links open the phone dialog and are consumed by returning true, so the
                // WebView never tries to load them.
                if (request.getUrl().toString().startsWith("tel:")) {
                    AppUtils.showPhoneDialog(G9440_AgreementActivity.this, request.getUrl());
                    return true;
                }
                String scheme = request.getUrl().getScheme();
                // Only http and https load inside this WebView. Every other scheme returns true
                // and is dropped, and so is a URL with no scheme, because getScheme then gives
                // null.
                return !"http".equals(scheme) && !"https".equals(scheme);
            }
        });

        // The page path comes from a string resource and is appended to a fixed https host.
        String agreementUrl = "https://www.carhire.example" + getString(R.string.i9440_agreement_url);
        webView.loadUrl(agreementUrl);

        getOnBackPressedDispatcher().addCallback(this,backCallback);
    }

    /**
     * Static accessor through which the anonymous web client reaches the progress bar field.
     */
    static ProgressBar getProgressBar(G9440_AgreementActivity self){
        return self.progressBar;
    }

    /**
     * Used as a layout click handler and also called with null by backCallback, so the view
     * argument must stay unused.
     */
    @SuppressWarnings("UnusedParameters")
    public void onClickGoBack(View view) {
        WebView webView = findViewById(R.id.webview);
        if(webView.canGoBack()) {
            webView.goBack();
        }else{
            finish();
        }
    }

    /**
     * With no forward history this does nothing; the arrow is normally disabled in that state
     * anyway.
     */
    @SuppressWarnings("UnusedParameters")
    public void onClickGoForward(View view) {
        WebView webView = findViewById(R.id.webview);
        if(webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Reloading fires onPageStarted and onPageFinished again, which shows the progress bar and
     * re-syncs the arrows.
     */
    @SuppressWarnings("UnusedParameters")
    public void onClickReload(View view) {
        WebView webView = findViewById(R.id.webview);
        webView.reload();
    }
}
