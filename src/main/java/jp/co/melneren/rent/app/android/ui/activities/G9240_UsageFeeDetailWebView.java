/*
 * Shows the usage-fee detail web page only to a logged-in user. Without a login ID it clears
 * cookies and closes at once; otherwise it posts an empty parameter map to the portal address from
 * a string resource. Back presses always clear cookies and close.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import java.util.HashMap;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class G9240_UsageFeeDetailWebView extends WebViewActivity {
    private OnBackPressedCallback backPressedCallback;

    public G9240_UsageFeeDetailWebView() {
        this.backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back never navigates web history; it ends the screen with cookies cleared.
                G9240_UsageFeeDetailWebView.this.clearCookiesAndFinish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!ToyoRentaApplication.getInstance().hasLoginId()) {
            clearCookiesAndFinish();
            return;
        }
        postWithParams(new HashMap(), ("https://portal.example/" + getString(R.string.webview_cartium_url)), Boolean.TRUE);
        // Added after the post so the early-return path skips it; bound to this activity's
        // lifecycle.
        getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
    }
}
