/*
 * Opens a given URL outside this app through an app-link checker, and stays open as a placeholder
 * until the user comes back. If nothing can open the URL, an error dialog appears whose button
 * finishes with OK. A resume after a successful external open also finishes with OK, so the caller
 * receives RESULT_OK on both paths.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.base.AppLinkChecker;
import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;

import jp.co.melneren.rent.app.android.R;

public class InAppBrowserActivity extends BaseActivity {

    private String url;
    /**
     * Set only when the checker reports that the URL was opened; onResume uses it to know the user
     * has come back.
     */
    private boolean openedExternally;
    /**
     * Lets onResume ignore the resume that directly follows onCreate; only a later resume, after
     * leaving for the other app, counts as a return.
     */
    private boolean firstResume = true;

    private void finishWithOk() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.putExtra(Key.URL, url);
        return intent;
    }

    private void onErrorDismissed(View view) {
        finishWithOk();
    }

    /**
     * The dialog's button listener finishes the activity with OK, so an open failure also closes
     * the screen without leaving it empty.
     */
    private void showErrorDialog(int errorText) {

        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = this.getString(errorText);
        dialog.buttonListener = this::onErrorDismissed;

        dialog.show(getSupportFragmentManager(), "InAppBrowserActivity");
    }

    private boolean tryOpenInApp() {
        Uri uri = Uri.parse(url);
        AppLinkChecker checker = new AppLinkChecker(this);
        if(checker.tryOpen(uri)){
            openedExternally = true;
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no intent, nothing is opened and no dialog appears.
        if(intent != null) {
            url = intent.getStringExtra(Key.URL);

            if(!tryOpenInApp()) {
                showErrorDialog(R.string.i9051_error_message);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume arrives right after onCreate has started the external open, so it must
        // not finish the screen.
        if(firstResume){
            firstResume = false;
            return;
        }
        // The flag is cleared before finishing, so this path runs at most once. When the open
        // failed, the flag stays false and the screen waits on the error dialog.
        if(openedExternally) {
            openedExternally = false;
            finishWithOk();
        }
    }

    private static class Key {
        static final String URL = "INTENT_EXTRA_URL";
    }
}
