/*
 * Shows the terms page in a WebView with back, forward and reload controls. The system back button
 * steps back through WebView history before it closes the screen. Page start and finish events
 * show or hide the progress bar and enable or dim the history buttons. Link handling depends on
 * the URL: about:blank closes the screen, tel: opens a phone dialog, http and https load in place,
 * and other schemes are blocked. Requests for a new window instead open the tapped link through
 * the browser dialog.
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

/**
 * 利用規約・免責事項
 */
public class G9400_AgreementActivity extends ResultForwardActivity {

	/**
	 * These alpha values mark the history buttons as usable (full) or unusable (dimmed).
	 */
	private final float fullAlpha = 1.0f;
	private final float dimmedAlpha = 0.3f;


	private ProgressBar progressBar;

	/**
	 * The callback is created enabled, so it always intercepts system back and hands it to
	 * onClickGoBack.
	 */
	private OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {

		@Override
		public void handleOnBackPressed() {
			onClickGoBack(null);
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g9400__agreement);

		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_Title))).setText(R.string.G9400_Title);
		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnClose))).setText(R.string.Cmn_Return);
		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnBack).setVisibility(View.INVISIBLE);

		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.indicator);
		ImageView backWardButton = findViewById(R.id.imgBackward);
		// Both history buttons start disabled and dimmed until the first page finishes loading.
		backWardButton.setEnabled(false);
		backWardButton.setAlpha(dimmedAlpha);

		ImageView forwardFoward = findViewById(R.id.imgForward);
		forwardFoward.setEnabled(false);
		forwardFoward.setAlpha(dimmedAlpha);

		WebView webView = findViewById(R.id.agreement);
		webView.getSettings().setJavaScriptEnabled(true);
		// Allowing multiple windows makes new-window links go to onCreateWindow instead of loading
		// in the current view.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
													boolean isUserGesture, Message resultMsg) {
				try {
					// No new WebView is created. The link URL comes from the current view's hit
					// test on the tapped element, and returning false reports that no window was
					// opened.
					WebView newWebView = view;
					WebView.HitTestResult result = newWebView.getHitTestResult();
					String data = result.getExtra();
					Uri scheme = Uri.parse(data);
					AppUtils.showBrowserDialog(G9400_AgreementActivity.this, scheme);
				} catch (Exception e) {
					// If the tap is not on a link, Uri.parse can fail. The error is only logged
					// and nothing opens.
					Logger.debug("e=" + e.getMessage());
				}
				return false;
			}
		});

		webView.setWebViewClient(new SslErrorWebClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished page re-evaluates canGoBack and canGoForward, because navigation
				// changes the history.
				progressBar.setVisibility(View.GONE);

				ImageView backWardButton = findViewById(R.id.imgBackward);
				backWardButton.setEnabled(view.canGoBack());
				if (view.canGoBack()) {
					backWardButton.setAlpha(fullAlpha);
				} else {
					backWardButton.setAlpha(dimmedAlpha);
				}

				ImageView forwardFoward = findViewById(R.id.imgForward);
				forwardFoward.setEnabled(view.canGoForward());
				if (view.canGoForward()) {
					forwardFoward.setAlpha(fullAlpha);
				} else {
					forwardFoward.setAlpha(dimmedAlpha);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest url) {
				// Returning true stops the WebView from following the link itself.
				// "about:blank" closes the screen, a "tel:" URL opens the dialer dialog, and
				// other web links load in this WebView.
				if (url.getUrl().toString().equals("about:blank")) {
					finish();
				} else if (url.getUrl().toString().startsWith("tel:")){
					AppUtils.showPhoneDialog(G9400_AgreementActivity.this, url.getUrl());
				} else {
					String scheme = url.getUrl().getScheme();
					// http and https return false, so the WebView loads them. Any other scheme,
					// such as mailto, returns true and is neither loaded nor opened.
					return !"http".equals(scheme) && !"https".equals(scheme);
				}
				return true;
			}

		});

		// The page URL is a fixed host joined with a path taken from a string resource.
		webView.loadUrl("https://account.example" + getString(R.string.G9400_url));
		// Registering with this activity as lifecycle owner ties the callback to the screen's
		// lifetime.
		getOnBackPressedDispatcher().addCallback(this, backPressCallback);
	}

	/**
	 * The View argument is not used, which lets the back callback pass null. With no history left,
	 * the screen closes.
	 */
	public void onClickGoBack(View view) {
		WebView webView = findViewById(R.id.agreement);
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Nothing happens when there is no forward history.
	 */
	public void onClickGoForward(View view) {
		WebView webView = findViewById(R.id.agreement);
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	public void onClickReload(View view) {
		WebView webView = findViewById(R.id.agreement);
		// The buttons are refreshed again when the reloaded page finishes.
		webView.reload();
	}

}
