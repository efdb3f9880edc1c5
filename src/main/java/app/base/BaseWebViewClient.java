package app.base;

import android.webkit.WebViewClient;

/**
 * Base of the app's web view clients.
 */
public abstract class BaseWebViewClient extends WebViewClient {
}
