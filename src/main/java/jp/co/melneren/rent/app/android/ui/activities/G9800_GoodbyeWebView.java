/*
 * Runs an account-deletion page inside the shared web view activity and watches the URLs it loads
 * for a completion page. onCreate finishes at once, clearing cookies, when no login ID is stored.
 * Otherwise it posts empty parameters to the goodbye page. When handleUrl sees the completion URL,
 * it wipes the local session, reservation, notification and device data and sets an OK result that
 * carries a deletion flag.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import java.util.HashMap;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

public class G9800_GoodbyeWebView extends WebViewActivity {

    /**
     * Added after the goodbye post in onCreate. Because the dispatcher tries the most recently
     * added enabled callback first, back clears cookies and finishes instead of taking any earlier
     * back handling.
     */
    private OnBackPressedCallback backCallback2 = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            clearCookiesAndFinish();
        }
    };

    @Override
    protected boolean handleUrl(String url) {
        String goodbyeCompleteUrl = "https://www.carhire.example/"+getString(R.string.g9800_goodbye_complete_url);
        // Only an exact string match counts; the same URL with an extra query or a trailing slash
        // would not match.
        boolean result = goodbyeCompleteUrl.equals(url);
        if (result) {
            clearLocalData();

            Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRA_COMPLETED_DELETE_ACCOUNT", true);
            setResult(RESULT_OK, intent);
        }

        // On a match this returns false without asking the superclass; any other URL is passed on
        // to super.handleUrl.
        return !result && super.handleUrl(url);
    }

    /**
     * Clears the in-memory session, cancels scheduled reservation notifications, deletes stored
     * reservations and device records, fetches notices again and nulls the stored in-progress
     * reservation value.
     */
    private void clearLocalData() {
        ((ToyoRentaApplication) getApplication()).clearUserSession();

        ReserveNotificationScheduler.cancelAllNotifications();
        ReserveDataQuery.deleteAll();

        DeviceHelper.deleteAll();

        DeviceHelper.fetchNotices(this, false, null);
        ToyoRentaPreference.getInstance(this).setConfigValue(null, "makingReserveData");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no login ID there is nothing to delete. The screen closes before any page loads and
        // before the back callback is registered.
        boolean hasLoginId = ToyoRentaApplication.getInstance().hasLoginId();
        if(!hasLoginId) {

            clearCookiesAndFinish();
            return;
        }

        String goodbyeUrl = "https://www.carhire.example/"+getString(R.string.g9800_goodbye_url);
        postWithParams(new HashMap<>(), goodbyeUrl, Boolean.TRUE);

        getOnBackPressedDispatcher().addCallback(this,backCallback2);
    }


}
