/*
 * Web view for mail permission settings. When the application has no login ID, it clears cookies
 * and finishes at once. Otherwise it posts an empty parameter map to a page built from a string
 * resource, and routes the back button to clear cookies and finish.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import java.util.HashMap;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class G9225_MailPermissionSettingsWebView extends WebViewActivity {

    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            clearCookiesAndFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ToyoRentaApplication.getInstance().hasLoginId() == false) {
            clearCookiesAndFinish();
            return;
        }

        String url = "https://rent.example/" + getString(R.string.devmode_URL_g9225);
        postWithParams(new HashMap<>(), url, Boolean.TRUE);

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }
}
