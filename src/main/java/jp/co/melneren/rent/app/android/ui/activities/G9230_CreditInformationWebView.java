/*
 * Shows a card-information web page only to a logged-in user. Without a login ID the screen clears
 * cookies and closes at once; otherwise it posts an empty parameter map to the portal address
 * built from a string resource. Back presses go to a callback that also clears cookies and closes.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import java.util.HashMap;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class G9230_CreditInformationWebView extends WebViewActivity {
    private OnBackPressedCallback backPressedCallback;

    public G9230_CreditInformationWebView() {
        this.backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The back key never steps back through web history here; it always ends the
                // screen with cookies cleared.
                G9230_CreditInformationWebView.this.clearCookiesAndFinish();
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
        postWithParams(new HashMap(), ("https://portal.example/" + getString(R.string.webview_cardinfo_url)), Boolean.TRUE);
        // Registered only after the post, so the early-return path never installs it; tying it to
        // this activity removes it when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
    }
}
