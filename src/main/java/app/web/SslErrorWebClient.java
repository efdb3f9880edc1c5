/*
 * An abstract WebViewClient base whose SSL error callback passes straight to BaseWebViewClient.
 * Subclasses therefore get that handling unless they override it again.
 */
package app.web;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import app.base.BaseWebViewClient;

public abstract class SslErrorWebClient extends BaseWebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Only the superclass decides what happens to the handler; this method adds nothing of its
        // own.
        super.onReceivedSslError(view, handler, error);
    }

}
