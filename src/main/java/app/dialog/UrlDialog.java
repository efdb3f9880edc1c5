/*
 * Shows the URL given to newInstance in a full-screen WebView with JavaScript enabled, inside a
 * dialog that only its back button closes. When the page asks to open a new window, no WebView is
 * created; the link under the last touch is passed to AppUtils.showBrowserDialog instead.
 */
package app.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;
import app.web.SslErrorWebClient;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;

public class UrlDialog extends DialogFragment {
    /**
     * Prefixed with the class name so the key is unlikely to clash with other arguments.
     */
    private static final String ARG_URL = (UrlDialog.class.getName() + "url");

    public static UrlDialog newInstance(String url) {
        Bundle b = new Bundle();
        b.putString(ARG_URL, url);

        UrlDialog dialog = new UrlDialog();
        dialog.setArguments(b);
        // Back press and outside touches do not close the dialog; agreement_back_button is the
        // only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceBundle) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_agreement);
        dialog.findViewById(R.id.agreement_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlDialog.this.dismiss();
            }
        });
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(null);
        WebView webView = (WebView) dialog.findViewById(R.id.inquiry_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SslErrorWebClient() {});
        // With multiple windows supported, requests from the page to open a new window reach
        // onCreateWindow instead of loading in place.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // getExtra on the hit-test result gives the touched link's URL, and returning
                    // false tells WebView that no new window was made. Any exception is logged and
                    // the request is still refused.
                    AppUtils.showBrowserDialog(UrlDialog.this.requireActivity(), Uri.parse(webView.getHitTestResult().getExtra()));
                    return false;
                } catch (Exception e) {
                    Logger.debug("Error: " + e.getMessage());
                    return false;
                }
            }
        });
        // Needs the arguments that newInstance sets.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return dialog;
    }
}
